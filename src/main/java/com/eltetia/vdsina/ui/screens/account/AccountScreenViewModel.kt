/*
 * Holds the account screen's state and fetches it from VdsinaApi. Compose states hold which sheet
 * is shown and the picked date range. StateFlows hold the fetched operations, limits and single
 * operation, which the screen collects. Each fetch runs through load in viewModelScope, so it is
 * cancelled when the view model is cleared, and a value is replaced only when its call succeeds.
 */
package com.eltetia.vdsina.ui.screens.account

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eltetia.vdsina.data.model.account.AccountLimitsData
import com.eltetia.vdsina.data.model.account.AccountOperationData
import com.eltetia.vdsina.data.model.account.AccountSelectedOperationData
import com.eltetia.vdsina.data.remote.VdsinaApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AccountScreenViewModel @Inject constructor(private val api: VdsinaApi) : ViewModel() {
    val showBottomSheet = mutableStateOf(false)
    // "limits", "operation" or "date"
    val bottomSheetType = mutableStateOf("")
    /**
     * Both ends are null until picked. The screen reloads the list whenever the end changes, so a
     * change to the end is what starts each narrowing.
     */
    val startDateForPicker = mutableStateOf<Date?>(null)
    val endDateForPicker = mutableStateOf<Date?>(null)

    val accountOperations = MutableStateFlow<List<AccountOperationData>>(listOf())
    val accountLimits = MutableStateFlow<AccountLimitsData?>(null)
    val accountSingleOperation = MutableStateFlow<AccountSelectedOperationData?>(null)

    /**
     * Only one sheet type is kept, so opening another type replaces the current one.
     */
    fun openSheet(type: String) {
        bottomSheetType.value = type
        showBottomSheet.value = true
    }

    // The picked range narrows the list once both of its ends are set.
    fun loadOperations() = load {
        // Locale.US keeps ASCII digits whatever the device locale; 5 March 2024 becomes
        // 2024-03-05.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val start = startDateForPicker.value
        val end = endDateForPicker.value
        // With only the start picked, both bounds are left out and every operation is requested.
        accountOperations.value = if (start != null && end != null) {
            api.getAccountOperations(format.format(start), format.format(end))
        } else api.getAccountOperations(null, null)
    }

    fun loadLimits() = load { accountLimits.value = api.getAccountLimits() }

    fun loadOperation(id: Int) {
        // Cleared first so the sheet does not show the previously opened operation while this one
        // loads.
        accountSingleOperation.value = null
        openSheet("operation")
        load { accountSingleOperation.value = api.getAccountOperation(id) }
    }

    // A failed call leaves the shown data as it was.
    private fun load(block: suspend () -> Unit) = viewModelScope.launch { runCatching { block() } }
}
