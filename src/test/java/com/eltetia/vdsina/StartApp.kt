package com.eltetia.vdsina

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

/** The start command (see README): opens the app against the stand-in and prints the first screen. */
class StartApp : AppTestBase() {
    @Test
    fun start() = println(rule.onRoot().printToString())
}
