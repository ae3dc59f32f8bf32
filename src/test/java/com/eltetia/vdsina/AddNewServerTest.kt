/*
 * Robolectric UI tests of the order screen. Each test logs in through the order button and waits
 * for the last fetched list, the backups, to show. orderAndConfirm scrolls to the order button,
 * taps it and confirms, so it covers the whole path through the dialog to createServer.
 */
package com.eltetia.vdsina

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class AddNewServerTest : AppTestBase() {
    @Before
    fun openOrderScreen() {
        login("Заказ сервера")
        waitFor("backup-2024-03-01")
    }

    private fun orderAndConfirm() {
        rule.onNodeWithText("Заказать").performScrollTo().performClick()
        rule.onNodeWithText("Подтвердить").performClick()
    }

    @Test
    fun confirmedOrderCreatesServerAndIsCharged() {
        // Once the lists have loaded, no spinner remains.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertDoesNotExist()
        listOf("Амстердам", "Standard 2 ГБ", "Debian 12").forEach { rule.onNodeWithText(it).performClick() }
        orderAndConfirm()
        waitFor("Сервер server-1 создан")
        // The stub recorded exactly one created server.
        assertEquals(1, stub.servers.size)
        // The top bar's icon returns to the login screen once the snackbar has gone.
        rule.onNodeWithContentDescription("Выход").performClick()
        waitFor("Аккаунт")
        rule.onNodeWithText("Аккаунт").performClick()
        waitFor("Заказ сервера server-1")
        // LocalDate prints as yyyy-MM-dd, the same form as the operation's date, and the charge
        // shows as -300.0 ₽.
        rule.onNodeWithText("${LocalDate.now()}   -300.0 ₽").assertExists()
    }

    @Test
    fun orderErrorsShowInTheSnackbar() {
        orderAndConfirm()
        // With nothing chosen, the API's error body reaches the snackbar.
        waitFor("Не выбран дата-центр")
        stub.stop()
        rule.mainClock.advanceTimeBy(5_000)
        orderAndConfirm()
        // With the stub stopped, the call fails with an I/O error, which is shown with its prefix.
        waitFor("Нет связи с API", substring = true)
    }
}
