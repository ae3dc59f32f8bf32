/*
 * Builds the account screen: a horizontal row built from the operations, a heading followed by the
 * operations list (or a different heading when the list is empty), and one modal bottom sheet. The
 * sheet is composed only while viewModel.showBottomSheet is true, and it shows limits, one
 * operation's card or a date range picker depending on the string in viewModel.bottomSheetType.
 * CardInformation draws one label/value line with a divider, and turns the value into a tappable
 * link when it looks like a web address.
 */
package com.eltetia.vdsina.ui.screens.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.eltetia.vdsina.data.model.account.AccountLimitsData
import com.eltetia.vdsina.data.model.account.AccountOperationData
import com.eltetia.vdsina.data.model.account.AccountSelectedOperationData
import com.eltetia.vdsina.daterangepicker.MainDatePickerColors
import com.eltetia.vdsina.daterangepicker.MainDateRangePicker
import com.eltetia.vdsina.ui.components.MainModalBottomSheet
import com.eltetia.vdsina.utils.getCurrentDateInDateFormat

import kotlinx.coroutines.launch

/**
 * Hosts the operations list and one shared bottom sheet, whose content is chosen by
 * viewModel.bottomSheetType while viewModel.showBottomSheet is true.
 */
@Composable
fun AccountScreenUI(
    viewModel: AccountScreenViewModel,
    accountLimits: AccountLimitsData?,
    accountOperations: List<AccountOperationData>,
    accountSingleOperation: AccountSelectedOperationData?,
) {
    // Remembered across recompositions, so expandSheet and MainModalBottomSheet work on the same
    // sheet state object.
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()

    // The row holds a single item; everything in it comes from accountOperationsRowItem with the
    // full operations list and the view model.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp),
    ) { item { accountOperationsRowItem(accountOperations, viewModel) } }
    // An empty list shows only the alternate heading, and the LazyColumn of operations is not
    // composed at all.
    if (accountOperations.isNotEmpty()) {
        TextHead("Операции по аккаунту")
        AccountOperation(viewModel, accountOperations)
    } else TextHead("Не найдено операций")
    // MainModalBottomSheet gets the state holder itself, not its current value, so it reads and
    // may change the same flag this check uses.
    if (viewModel.showBottomSheet.value) {
        // The key is always true inside this branch, so the effect runs each time the sheet enters
        // composition. It launches on the screen's scope rather than in the effect's own
        // coroutine, so the expansion is not cancelled if the effect leaves composition first.
        LaunchedEffect(viewModel.showBottomSheet.value) { scope.launch { expandSheet(sheetState) } }
        MainModalBottomSheet(
            coroutineScope = scope,
            sheetState = sheetState,
            show = viewModel.showBottomSheet
        ) {
            // Types are matched as plain strings; any value other than "limits", "operation" or
            // "date" opens a sheet with no content.
            when (viewModel.bottomSheetType.value) {
                "limits" -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(bottom = 20.dp)
                    ) {
                        // accountLimits may be null; it is passed through unchanged, and
                        // accountLimitsItems decides what to show.
                        accountLimitsItems(accountLimits)
                    }
                }

                "operation" -> {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 5.dp, top = 15.dp, end = 5.dp, bottom = 10.dp),
                        shape = RoundedCornerShape(10.dp),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
                    ) {
                        // The selected operation is nullable and is handed over as is, so the card
                        // is drawn even before an operation has loaded.
                        operationCardContent(accountSingleOperation)
                    }
                }

                "date" -> {
                    // maxDate is today's date in the app's date format, which keeps future dates
                    // out of range; the chosen start and end values live in the view model.
                    MainDateRangePicker(
                        maxDate = getCurrentDateInDateFormat(),
                        startDate = viewModel.startDateForPicker,
                        endDate = viewModel.endDateForPicker,
                        colors = MainDatePickerColors.defaults(confirmColor = MaterialTheme.colorScheme.inversePrimary)
                    )
                }

                else -> {}
            }
        }
    }


}

@Composable
fun AccountOperation(
    viewModel: AccountScreenViewModel,
    accountOperations: List<AccountOperationData>
) {
    // contentPadding leaves 70dp of empty space after the last operation row.
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 70.dp)
    ) {
        // With key null, rows are identified by position, so inserting or removing an operation
        // rebinds rows by index; every row receives the whole list plus its index.
        items(
            count = accountOperations.size,
            key = null,
            contentType = { null },
            itemContent = { index ->
                accountOperationRow(
                    accountOperations,
                    viewModel,
                    index
                )
            }
        )
    }
}


@Composable
fun TextHead(text: String) {
    // Horizontal 20dp insets line the heading up with the list content below it.
    Column(modifier = Modifier.padding(start = 20.dp, top = 15.dp, end = 20.dp)) {
        Text(
            text = text, style = MaterialTheme.typography.headlineSmall
        )
    }
}


@Composable
fun CardInformation(
    title: String? = null, text: String, cardInformation: String
) {
    // Read during composition so the click lambda below can open links without a context.
    val uriHandler = LocalUriHandler.current
    // A null title skips the title line, leaving just the label/value row and divider.
    if (title != null)
        Text(
            modifier = Modifier.padding(start = 5.dp, top = 5.dp),
            text = title,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = TextStyle(
                fontSize = 22.sp, fontWeight = FontWeight.Bold
            )
        )
    Row(
        modifier = Modifier
            .padding(5.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = TextStyle(
                fontSize = 18.sp, fontWeight = FontWeight.Bold
            )
        )
        if (!cardInformation.startsWith("http://") && !cardInformation.startsWith("https://")) Text(
            modifier = Modifier.padding(start = 10.dp),
            text = cardInformation,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = TextStyle(
                fontSize = 18.sp, fontWeight = FontWeight.Normal
            )
        )
        else {
            // Tapping the link text passes the whole value to uriHandler.openUri.
            Text(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .clickable { uriHandler.openUri(cardInformation) },
                text = cardInformation,
                color = Color.Blue,
                style = TextStyle(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    textDecoration = TextDecoration.Underline
                )
            )
        }

    }
    // Each call ends with its own 1dp divider, so consecutive CardInformation calls appear as
    // separated rows.
    Divider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = MaterialTheme.colorScheme.onSecondary
    )
}
