/*
 * Checks how the app starts: the login screen comes first, a blank token is refused without
 * leaving it, and a real login reaches the account screen.
 */
package com.eltetia.vdsina

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class AppTest : AppTestBase() {
    @Test
    fun startsAtLoginThatRefusesAnEmptyToken() {
        rule.onNodeWithText("API-токен").assertIsDisplayed()
        rule.onNodeWithText("Аккаунт").performClick()
        rule.onNodeWithText("Введите API-токен").assertIsDisplayed()
        // The account screen's title is absent, so no navigation took place.
        rule.onNodeWithText("Операции по аккаунту").assertDoesNotExist()
        // The stand-in answers only calls that carry the token.
        login("Аккаунт")
        waitFor("Пополнение баланса")
        rule.onNodeWithText("Операции по аккаунту").assertIsDisplayed()
    }
}
