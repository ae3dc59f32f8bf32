/*
 * Runs the server order screen. On creation it fetches the seven choice lists one after another
 * into StateFlows, and each list stays null until its own call returns. Events from the UI record
 * the chosen id for each order field in a state map, open or close the confirmation dialog, or
 * send navigation and snackbar events. Confirming posts a copy of the map to createServer. Each
 * API call goes through request, which sets the loading flag for the spinner and turns a success
 * or a caught failure into a message sent on a channel that the screen collects.
 */
package com.eltetia.vdsina.ui.screens.addnewserver

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eltetia.vdsina.data.model.addnewserver.ChoiceData
import com.eltetia.vdsina.data.remote.VdsinaApi
import com.eltetia.vdsina.utils.UiEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Events the order screen sends to onEvent; the object events carry no data.
 */
sealed class AddNewServerEvent {
    /**
     * The route is passed on unchanged as a NavigateMain event, and the screen navigates with it.
     */
    data class onExit(val route: String) : AddNewServerEvent()
    // field is the order's field that the list fills: datacenter, plan, template, ssh_key, group, iso, backup.
    data class onChoose(val field: String, val id: Int) : AddNewServerEvent()
    object onOrder : AddNewServerEvent()
    object onConfirmOrder : AddNewServerEvent()
    object onDismissDialog : AddNewServerEvent()
}

@HiltViewModel
class AddNewServerViewModel @Inject constructor(private val api: VdsinaApi) : ViewModel() {
    /**
     * null means not yet loaded, as opposed to an empty list returned by the API.
     */
    val datacenterData = MutableStateFlow<List<ChoiceData>?>(null)
    val serverPlanData = MutableStateFlow<List<ChoiceData>?>(null)
    val templateData = MutableStateFlow<List<ChoiceData>?>(null)
    val sshKeyData = MutableStateFlow<List<ChoiceData>?>(null)
    val serverGroupData = MutableStateFlow<List<ChoiceData>?>(null)
    val isoImageData = MutableStateFlow<List<ChoiceData>?>(null)
    val backupData = MutableStateFlow<List<ChoiceData>?>(null)

    // The chosen id of each order field.
    val order = mutableStateMapOf<String, Int>()
    /**
     * Read by MainAlertDialog; it is true only between onOrder and the next confirm or dismiss.
     */
    val showDialog = mutableStateOf(false)
    private val loading = mutableStateOf(false)
    /**
     * A channel with no buffer: send suspends until the screen's collector takes the event, and
     * each event reaches only one collector.
     */
    private val _uiEvent = Channel<UiEvent>()
    val uiEvent = _uiEvent.receiveAsFlow()

    /**
     * The calls run in the map's order inside one request, so an HTTP or I/O failure stops the
     * rest: the lists after it stay null and the error text goes to the snackbar.
     */
    init {
        request {
            mapOf(
                "datacenters" to datacenterData, "plans" to serverPlanData, "templates" to templateData,
                "ssh_keys" to sshKeyData, "groups" to serverGroupData, "isos" to isoImageData, "backups" to backupData
            ).forEach { (list, data) -> data.value = api.getChoices(list) }
            // null means no snackbar once every list has loaded.
            null
        }
    }

    fun isLoading() = loading.value

    fun onEvent(event: AddNewServerEvent) {
        when (event) {
            is AddNewServerEvent.onExit -> viewModelScope.launch { _uiEvent.send(UiEvent.NavigateMain(event.route)) }
            is AddNewServerEvent.onChoose -> order[event.field] = event.id
            AddNewServerEvent.onOrder -> showDialog.value = true
            AddNewServerEvent.onDismissDialog -> showDialog.value = false
            AddNewServerEvent.onConfirmOrder -> {
                // The dialog closes before the call starts, so only the spinner shows while the
                // order is placed.
                showDialog.value = false
                // toMap sends a snapshot of the choices, and fields never chosen are absent from
                // the body. A created server named server-1 gives the message Сервер server-1
                // создан.
                request { "Сервер ${api.createServer(order.toMap()).name} создан" }
            }
        }
    }

    // Runs an API call under the spinner; its message, or the API's error, goes to the snackbar.
    private fun request(block: suspend () -> String?) = viewModelScope.launch {
        loading.value = true
        val message = try {
            block()
        } catch (e: HttpException) {
            // The API's error body text is used first, and the HTTP status message only when there
            // is no body.
            e.response()?.errorBody()?.string() ?: e.message()
        } catch (e: IOException) {
            "Нет связи с API: ${e.message}"
        }
        // Cleared after the call, whether it returned or failed with an HTTP or I/O error.
        loading.value = false
        if (message != null) _uiEvent.send(UiEvent.ShowSnackBar(message))
    }
}
