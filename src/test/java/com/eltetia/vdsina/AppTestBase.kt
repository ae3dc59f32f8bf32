/*
 * Shared setup for the UI tests. Each test gets a fresh activity from the Compose rule and a
 * VdsinaStub that is started before it and stopped after it. login and waitFor are the helpers
 * every subclass uses to pass the login screen and to wait for asynchronous API results.
 */
package com.eltetia.vdsina

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.net.URI
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.VdsinaStub

/** MainActivity as the app starts it, with the API stand-in on the port of the app's setting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    lateinit var stub: VdsinaStub

    @Before
    fun startStub() {
        // The port is read from the same api_url resource the Retrofit base URL uses, so the app's
        // calls reach the stub.
        stub = VdsinaStub(URI(rule.activity.getString(R.string.api_url)).port).start()
    }

    @After
    fun stopStub() = stub.stop()

    fun login(button: String) {
        // The token field is the only node on the login screen that accepts text input.
        rule.onNode(hasSetTextAction()).performTextInput(VdsinaStub.TOKEN)
        rule.onNodeWithText(button).performClick()
    }

    /**
     * Polls for up to 10 000 ms and fails the test if the text never appears; substring allows a
     * partial match.
     */
    fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }
}
