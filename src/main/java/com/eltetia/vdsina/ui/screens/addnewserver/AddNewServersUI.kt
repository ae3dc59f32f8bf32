/*
 * Draws the order form as one column: for each of the seven lists, a heading and one radio row per
 * choice, then the order button. Each Triple holds the heading, the order field key that goes into
 * onChoose, and the list to show. Selection is read from model.order, so a tap sends onChoose, the
 * map changes, and every row of that field recomposes with the new choice marked.
 */
package com.eltetia.vdsina.ui.screens.addnewserver

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eltetia.vdsina.data.model.addnewserver.ChoiceData

/** One choice for each list, then the order button, which asks MainAlertDialog to confirm. */
@Composable
fun AddNewServersUI(
    datacenterData: List<ChoiceData>,
    serverPlanData: List<ChoiceData>,
    templateData: List<ChoiceData>,
    sshKeyData: List<ChoiceData>,
    serverGroupData: List<ChoiceData>,
    isoImageData: List<ChoiceData>,
    backupData: List<ChoiceData>,
    model: AddNewServerViewModel
) {
    Column(modifier = Modifier.padding(start = 20.dp, end = 20.dp)) {
        // The field keys are the singular names used in createServer's order map, unlike the
        // plural list paths the view model fetches with.
        listOf(
            Triple("Дата-центр", "datacenter", datacenterData),
            Triple("Тариф", "plan", serverPlanData),
            Triple("Шаблон ОС", "template", templateData),
            Triple("SSH-ключ", "ssh_key", sshKeyData),
            Triple("Группа серверов", "group", serverGroupData),
            Triple("ISO-образ", "iso", isoImageData),
            Triple("Бэкап", "backup", backupData)
        ).forEach { (title, field, choices) ->
            Text(text = title, modifier = Modifier.padding(top = 15.dp), style = MaterialTheme.typography.titleMedium)
            // An empty list shows only its heading.
            choices.forEach { choice ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(model.order[field] == choice.id) {
                            model.onEvent(AddNewServerEvent.onChoose(field, choice.id))
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null, so the radio button is only drawn and the row alone handles
                    // the tap.
                    RadioButton(selected = model.order[field] == choice.id, onClick = null)
                    Text(text = choice.name)
                }
            }
        }
        // Nothing is checked before ordering; in the tests, an order with no datacenter comes back
        // as an API error in the snackbar.
        Button(onClick = { model.onEvent(AddNewServerEvent.onOrder) }, modifier = Modifier.padding(top = 20.dp)) {
            Text("Заказать")
        }
    }
}
