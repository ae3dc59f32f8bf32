/*
 * Robolectric UI tests of the account screen against the stub's three operations: a balance top-up
 * and payments for servers web-1 and web-2. Each test logs in through the account button and first
 * waits for the top-up to appear. shows waits until exactly the named operations are on screen.
 * That lets the range test check both what appears and what drops out after each pick in the date
 * picker.
 */
package com.eltetia.vdsina

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import com.eltetia.vdsina.daterangepicker.toMonthYear
import java.util.Calendar
import java.util.GregorianCalendar
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AccountScreenTest : AppTestBase() {
    @Before
    fun openAccount() {
        login("Аккаунт")
        waitFor("Пополнение баланса")
    }

    /**
     * Each of the three titles must be present if named and absent if not, within 10 s, so shows()
     * waits for an empty list.
     */
    private fun shows(vararg titles: String) = rule.waitUntil(10_000) {
        listOf("Пополнение баланса", "Оплата сервера web-1", "Оплата сервера web-2").all {
            rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() == it in titles
        }
    }

    /**
     * Taps each day number in the given order, finding it by its exact text.
     */
    private fun tapDays(vararg days: Int) = days.forEach { rule.onNodeWithText("$it").performClick() }

    @Test
    fun operationOpensItsDetailsAndLink() {
        rule.onNodeWithText("Оплата сервера web-1").performClick()
        waitFor("Операция № 2")
        rule.onNodeWithText("-150.0 ₽").assertExists()
        rule.onNodeWithText("http://", substring = true).performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString
        // The failure message is the opened URL, which must end with the operation's document
        // path.
        assertTrue(opened, opened!!.endsWith("/documents/2"))
    }

    @Test
    fun limitsSheetShowsTheLimits() {
        rule.onNodeWithText("Лимиты").performClick()
        // Limits show as servers of serversMax, here 0 of 5.
        waitFor("0 из 5")
    }

    @Test
    fun pickedRangeNarrowsTheOperations() {
        rule.onNodeWithText("Период").performClick()
        val shown = Calendar.getInstance()
        // In the current month, today's day number can be picked.
        rule.onNodeWithText("${shown.get(Calendar.DAY_OF_MONTH)}").assertIsEnabled()
        // Days after today are disabled.
        rule.onNodeWithContentDescription("next").performClick()
        // shown now tracks the month the grid shows.
        shown.add(Calendar.MONTH, 1)
        rule.onNodeWithText("1").assertIsNotEnabled()
        // The title opens the year list, and a year returns to the grid with the same month.
        rule.onNodeWithText(toMonthYear(shown.time)).performClick()
        rule.onNode(hasScrollToIndexAction() and hasAnyChild(hasText("${shown.get(Calendar.YEAR)}")))
            .performScrollToNode(hasText("2024"))
        rule.onNodeWithText("2024").performClick()
        val month = shown.get(Calendar.MONTH)
        // Steps from the kept month to March. For a June grid, month 5 against March's 2 means
        // three taps on previous.
        repeat(Math.abs(month - Calendar.MARCH)) {
            rule.onNodeWithContentDescription(if (month > Calendar.MARCH) "previous" else "next").performClick()
        }
        rule.onNodeWithText(toMonthYear(GregorianCalendar(2024, Calendar.MARCH, 1).time)).assertExists()
        // A tap before the start starts the range again: 5 to 12.
        tapDays(12, 5, 12)
        // 5 to 12 March 2024 holds the top-up and the web-1 payment.
        shows("Пополнение баланса", "Оплата сервера web-1")
        tapDays(20, 25)
        // 20 to 25 March holds no operation, and the screen shows its empty text.
        shows()
        rule.onNodeWithText("Не найдено операций").assertExists()
        // A swipe to the left shows the next month, though its last move turns back a little.
        rule.onNodeWithText("15").performTouchInput { down(center); moveBy(Offset(-200f, 0f)) }
        // The two moves add up to 195 px to the left.
        rule.onNodeWithText("15").performTouchInput { moveBy(Offset(5f, 0f)); up() }
        rule.onNodeWithText(toMonthYear(GregorianCalendar(2024, Calendar.APRIL, 1).time)).assertExists()
        // Tapping one day twice makes a one-day range, 2 April 2024.
        tapDays(2, 2)
        shows("Оплата сервера web-2")
        // February of a leap year keeps its month when a year without the 29th is picked.
        repeat(2) { rule.onNodeWithContentDescription("previous").performClick() }
        // Tapping the February 2024 title opens the year list.
        rule.onNodeWithText(toMonthYear(GregorianCalendar(2024, Calendar.FEBRUARY, 1).time)).performClick()
        rule.onNodeWithText("2025").performClick()
        rule.onNodeWithText(toMonthYear(GregorianCalendar(2025, Calendar.FEBRUARY, 1).time)).assertExists()
    }
}
