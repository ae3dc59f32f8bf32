/*
 * Hosts the whole UI as one Compose navigation graph that opens on the login screen. Hilt fills
 * the session field, and that same singleton session is handed to the login screen, which stores
 * the token in it before navigating, so every later API call carries it. The route strings here
 * are the ones the login screen passes to navigate, and a name that matches none of them has no
 * destination.
 */
package com.eltetia.vdsina

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.eltetia.vdsina.data.remote.ApiSession
import com.eltetia.vdsina.ui.screens.account.AccountScreen
import com.eltetia.vdsina.ui.screens.addnewserver.AddNewServerScreen
import com.eltetia.vdsina.ui.screens.login.LoginScreen
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var session: ApiSession

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs first because the Hilt base class injects session there, before
        // setContent reads it.
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    val navController = rememberNavController()
                    NavHost(navController = navController, startDestination = "login_screen") {
                        composable("login_screen") { LoginScreen(navController, session) }
                        composable("account_screen") { AccountScreen() }
                        composable("add_new_server_screen") { AddNewServerScreen(mainNavController = navController) }
                    }
                }
            }
        }
    }
}
