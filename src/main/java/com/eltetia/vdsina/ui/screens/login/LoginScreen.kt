/*
 * Composes the login form: a heading, a one-line token field, a refusal line and one button per
 * destination. Both buttons run the same check and differ only in the route they push. Adding a
 * destination therefore means adding a label and route pair whose route exists in MainActivity's
 * graph.
 */
package com.eltetia.vdsina.ui.screens.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.eltetia.vdsina.data.remote.ApiSession

/**
 * Takes the API token that every API call carries, then leads on to the account screen or the
 * order screen. An empty token is refused and nothing is sent.
 */
@Composable
fun LoginScreen(navController: NavHostController, session: ApiSession) {
    // Seeded from the session, so the field shows the last stored token whenever this screen is
    // composed anew.
    var token by remember { mutableStateOf(session.token) }
    // The refusal line appears after a tap with a blank token and goes after a tap with a valid
    // one.
    var refused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(text = "Vdsina", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(
            value = token,
            onValueChange = { token = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("API-токен") },
            singleLine = true
        )
        if (refused) Text(text = "Введите API-токен", color = MaterialTheme.colorScheme.error)
        listOf("Аккаунт" to "account_screen", "Заказ сервера" to "add_new_server_screen").forEach { (label, route) ->
            Button(onClick = {
                refused = token.isBlank()
                if (!refused) {
                    // The stored token is trimmed, so a typed ' abc ' is sent as abc, while the
                    // field keeps what was typed.
                    session.token = token.trim()
                    // The login screen stays below on the back stack, so going back returns here.
                    navController.navigate(route)
                }
            }) { Text(label) }
        }
    }
}
