/*
 * Composable pieces of the account screen, all reading AccountScreenViewModel. AccountScreen
 * collects the view model's three StateFlows as Compose state and hands the operations, limits and
 * selected operation to AccountScreenUI, so each new value from a load redraws the screen. The
 * header row's buttons and each tapped operation row open a bottom sheet of type limits, date or
 * operation through the view model. accountLimitsItems and operationCardContent draw nothing until
 * their data has loaded.
 */
package com.eltetia.vdsina.ui.screens.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.eltetia.vdsina.data.model.account.AccountLimitsData
import com.eltetia.vdsina.data.model.account.AccountOperationData
import com.eltetia.vdsina.data.model.account.AccountSelectedOperationData

/**
 * The view model comes from Hilt, scoped to this navigation destination, so it lives as long as
 * the account screen stays on the back stack.
 */
@Composable
fun AccountScreen(viewModel: AccountScreenViewModel = hiltViewModel()) {
    // Loads the list on open, and again each time a range is completed or started anew.
    LaunchedEffect(viewModel.endDateForPicker.value) { viewModel.loadOperations() }
    Column {
        AccountScreenUI(
            viewModel,
            viewModel.accountLimits.collectAsState().value,
            viewModel.accountOperations.collectAsState().value,
            viewModel.accountSingleOperation.collectAsState().value
        )
    }
}

/**
 * Suspends until the sheet is fully expanded, so it must be called from a coroutine.
 */
suspend fun expandSheet(sheetState: SheetState) = sheetState.expand()

/**
 * The count is the size of the current list, so after a range is picked it counts only the
 * operations in that range.
 */
@Composable
fun accountOperationsRowItem(accountOperations: List<AccountOperationData>, viewModel: AccountScreenViewModel) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Операций: ${accountOperations.size}")
        // Limits are fetched before the sheet opens, but the call runs asynchronously, so the
        // sheet can open showing the previous limits, or none, until the answer arrives.
        Button(onClick = {
            viewModel.loadLimits()
            viewModel.openSheet("limits")
        }) { Text("Лимиты") }
        Button(onClick = { viewModel.openSheet("date") }) { Text("Период") }
    }
}

@Composable
fun accountOperationRow(accountOperations: List<AccountOperationData>, viewModel: AccountScreenViewModel, index: Int) {
    // index must be within accountOperations; an index outside it throws.
    val operation = accountOperations[index]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.loadOperation(operation.id) }
            .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 10.dp)
    ) {
        Text(text = operation.title, fontWeight = FontWeight.Bold)
        // amount is a Double printed as is, so -150 appears as -150.0 ₽, with three spaces after
        // the date.
        Text(text = "${operation.date}   ${operation.amount} ₽")
    }
}

fun LazyListScope.accountLimitsItems(accountLimits: AccountLimitsData?) {
    // Limits are null until the first successful load, and until then no item is added.
    if (accountLimits != null) item {
        CardInformation("Лимиты", "Серверы:", "${accountLimits.servers} из ${accountLimits.serversMax}")
    }
}

@Composable
fun operationCardContent(operation: AccountSelectedOperationData?) {
    // While an operation loads, loadOperation has set it to null, so the card stays empty until
    // the answer comes.
    if (operation == null) return
    CardInformation("Операция № ${operation.id}", "Дата:", operation.date)
    CardInformation(text = "Описание:", cardInformation = operation.title)
    CardInformation(text = "Сумма:", cardInformation = "${operation.amount} ₽")
    CardInformation(text = "Документ:", cardInformation = operation.link)
}
