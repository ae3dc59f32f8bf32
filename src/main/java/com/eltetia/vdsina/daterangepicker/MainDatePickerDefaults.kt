/*
 * Shared sizes, a month-step direction, two default-locale date labels and the picker's colour
 * set. defaults() builds every colour from the current Material colour scheme, so it must be
 * called inside a composable. Only the picked-day colours follow confirmColor.
 */
package com.eltetia.vdsina.daterangepicker

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val mediumRadius = 16.dp
val smallRadius = 8.dp
val innerPadding = 16.dp
val xxsmallPadding = 4.dp

/** The direction a month arrow moves the calendar. */
enum class Operation { PLUS, MINUS }

/**
 * LLLL is the stand-alone month name, so languages that inflect months show the nominative form;
 * the tests build expected titles with this same function, so they match in any locale.
 */
fun toMonthYear(date: Date): String = SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(date)

/**
 * EE gives the short weekday name of the default locale, such as Mon in English.
 */
fun toShortDay(date: Date): String = SimpleDateFormat("EE", Locale.getDefault()).format(date)

data class MainDatePickerColors(
    val cardColor: Color,
    val monthColor: Color,
    val iconColor: Color,
    val weekDayColor: Color,
    val dayNumberColor: Color,
    val disableDayColor: Color,
    val selectedIndicatorColor: Color,
    val selectedDayNumberColor: Color,
    val selectedDayBackgroundColor: Color,
) {
    companion object {
        /** The theme's colours, with confirmColor marking the picked days. */
        @Composable
        fun defaults(confirmColor: Color = MaterialTheme.colorScheme.primary) = with(MaterialTheme.colorScheme) {
            // Disabled days are onSurface at 38% alpha. Picked-day numbers are black when
            // confirmColor's luminance is above 0.5 and white otherwise, so a pale yellow accent
            // gives black numbers and a dark blue one gives white. The picked-day background is
            // confirmColor at 30% alpha.
            MainDatePickerColors(
                cardColor = surface,
                monthColor = onSurface,
                iconColor = onSurface,
                weekDayColor = onSurfaceVariant,
                dayNumberColor = onSurface,
                disableDayColor = onSurface.copy(alpha = 0.38f),
                selectedIndicatorColor = confirmColor,
                selectedDayNumberColor = if (confirmColor.luminance() > 0.5f) Color.Black else Color.White,
                selectedDayBackgroundColor = confirmColor.copy(alpha = 0.3f),
            )
        }
    }
}
