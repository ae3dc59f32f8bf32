package com.eltetia.vdsina.utils

import java.util.Calendar
import java.util.Date

sealed class UiEvent {
    data class ShowSnackBar(val message: String) : UiEvent()
    data class NavigateMain(val route: String) : UiEvent()
    data class Navigate(val route: String) : UiEvent()
}

/** Today, at its last millisecond, so that any time of today stays within an inclusive bound. */
fun getCurrentDateInDateFormat(): Date = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
    set(Calendar.MILLISECOND, 999)
}.time
