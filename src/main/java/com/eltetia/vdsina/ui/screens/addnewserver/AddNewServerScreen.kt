/*
 * Composable screen for ordering a new server. It turns seven list flows from the view model into
 * plain lists, using an empty list until each flow emits, and hands them with the model to
 * AddNewServersUI inside a scrolling column. A one-time effect collects the model's UI events and
 * shows snackbars or navigates one of two controllers. The top bar's back icon sends an exit event
 * to the model instead of navigating itself. An alert dialog and a loading spinner are layered
 * over the form.
 */
package com.eltetia.vdsina.ui.screens.addnewserver

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.eltetia.vdsina.ui.alertdialog.MainAlertDialog
import com.eltetia.vdsina.ui.components.MainTopAppBar
import com.eltetia.vdsina.utils.UiEvent

@Composable
fun AddNewServerScreen(
    mainNavController: NavHostController,
    model: AddNewServerViewModel = hiltViewModel(),
) {
    // Locally remembered controller: Navigate events go here, while NavigateMain events go to the
    // mainNavController passed in by the caller.
    val controller = rememberNavController()
    val state = remember { SnackbarHostState() }
    // With initial = null, the elvis fallback gives the UI an empty list before the first
    // emission, or when a null is emitted, so AddNewServersUI never receives null.
    val datacenterData = model.datacenterData.collectAsState(initial = null).value ?: listOf()
    val serverPlanData = model.serverPlanData.collectAsState(initial = null).value ?: listOf()
    val templateData = model.templateData.collectAsState(initial = null).value ?: listOf()
    val sshKeyData = model.sshKeyData.collectAsState(initial = null).value ?: listOf()
    val serverGroupData = model.serverGroupData.collectAsState(initial = null).value ?: listOf()
    // The same scroll behavior is given to the Scaffold's nestedScroll modifier and to the top
    // bar, so the bar follows scrolling of the content.
    val behavior = TopAppBarDefaults.pinnedScrollBehavior()
    val isoImageData = model.isoImageData.collectAsState(initial = null).value ?: listOf()
    val backupData = model.backupData.collectAsState(initial = null).value ?: listOf()

    // The constant key means the effect starts once when the screen enters composition and is not
    // restarted on recomposition. Collection is cancelled when the screen leaves composition.
    LaunchedEffect(key1 = true) {
        model.uiEvent.collect { uiEvent ->
            when (uiEvent) {
                is UiEvent.ShowSnackBar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so the
                    // next event in this collect waits until then.
                    state.showSnackbar(
                        message = uiEvent.message,
                        withDismissAction = true,
                        duration = SnackbarDuration.Short,
                    )
                }


                is UiEvent.NavigateMain -> {
                    mainNavController.navigate(uiEvent.route)
                }

                is UiEvent.Navigate -> {
                    controller.navigate(uiEvent.route)
                }
            }
        }
    }




    Scaffold(
        modifier = Modifier
            .nestedScroll(behavior.nestedScrollConnection),
        topBar = {
            MainTopAppBar(
                navigationIconFun = {
                    model.onEvent(AddNewServerEvent.onExit("login_screen"))
                },
                title = "Vdsina - Заказ сервера",
                scrollBehavior = behavior
            )
        },
        snackbarHost = { SnackbarHost(state) { data -> Snackbar(data) } }
    ) { padding ->
        Box(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .fillMaxSize()
                .padding(top = 70.dp)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the list the Column's remaining height. The 100 dp bottom
                // padding leaves empty space below the last content.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f),
                    contentPadding = PaddingValues(bottom = 100.dp)
                ) {
                    // The whole form is a single lazy item, so it is composed as one block rather
                    // than row by row.
                    item {
                        AddNewServersUI(
                            datacenterData,
                            serverPlanData,
                            templateData,
                            sshKeyData,
                            serverGroupData,
                            isoImageData,
                            backupData,
                            model
                        )
                    }
                }
            }


            // Declared after the Column inside the Box, so the dialog is drawn above the form.
            MainAlertDialog(model)
            // The spinner comes last in the Box, so it sits centered above everything else while
            // model.isLoading() returns true.
            if (model.isLoading()) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp
                )
            }
        }
    }
}
