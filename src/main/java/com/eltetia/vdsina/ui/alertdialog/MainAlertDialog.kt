/*
 * Shows the order confirmation only while the view model's showDialog is true, and because the
 * state is read here, the dialog appears or goes as soon as the flag changes. A tap outside and
 * the cancel button both send onDismissDialog, which only clears the flag. The confirm button
 * sends onConfirmOrder, which clears it and posts the chosen ids.
 */
package com.eltetia.vdsina.ui.alertdialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.eltetia.vdsina.ui.screens.addnewserver.AddNewServerEvent
import com.eltetia.vdsina.ui.screens.addnewserver.AddNewServerViewModel

/** Asks to confirm the order; its confirm button places it. */
@Composable
fun MainAlertDialog(model: AddNewServerViewModel) {
    if (model.showDialog.value) AlertDialog(
        onDismissRequest = { model.onEvent(AddNewServerEvent.onDismissDialog) },
        confirmButton = {
            TextButton(onClick = { model.onEvent(AddNewServerEvent.onConfirmOrder) }) { Text("Подтвердить") }
        },
        dismissButton = {
            TextButton(onClick = { model.onEvent(AddNewServerEvent.onDismissDialog) }) { Text("Отмена") }
        },
        title = { Text("Заказ сервера") },
        text = { Text("Заказать сервер с выбранными параметрами?") }
    )
}
