/*
 * Draws a month calendar in a rounded card and lets the user pick a date range by tapping days,
 * with arrows, horizontal swipes and a year list to change the shown month. One java.util.Calendar
 * held in state acts as a shared cursor: the header arrows, the swipe effect, the year list and
 * the day grid all change it in place, and each month move also writes its time into currDate so a
 * state change is recorded. The grid rebuilds its weeks from that Calendar on each composition.
 * Taps write the chosen dates into the startDate and endDate states, which then drive the
 * highlight colors and shapes. The year list borrows the grid's measured height, so the card keeps
 * its size when the two views cross-fade.
 */
package com.eltetia.vdsina.daterangepicker

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.Calendar
import java.util.Date

/**
 * Stateful date range picker. startDate and endDate default to locally remembered states, so a
 * caller must pass its own MutableState objects to read the selection. minDate and maxDate are
 * inclusive bounds, and null removes that bound.
 */
@Composable
fun MainDateRangePicker(
    modifier: Modifier = Modifier,
    minDate: Date? = null,
    maxDate: Date? = null,
    startDate: MutableState<Date?> = remember { mutableStateOf(null) },
    endDate: MutableState<Date?> = remember { mutableStateOf(null) },
    colors: MainDatePickerColors = MainDatePickerColors.defaults(),
    cardRadius: Dp = mediumRadius,
) {
    // Used only to turn the grid's measured pixel height into dp.
    val localDensity = LocalDensity.current

    // Holds 201 years, so a year's list index is the year minus 1900: 2024 is index 124.
    val allYears = (1900..2100).toList()
    // Calendar weekday constants in Monday-first order, matching the padding of the grid.
    val weekDays = listOf(
        Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
        Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
    )
    // The one Calendar that every control moves. It is changed in place rather than replaced, so
    // this state never gets a new value.
    val calendar = remember { mutableStateOf(Calendar.getInstance()) }

    // Date of the shown month. The header reads it, and every month or year move writes a fresh
    // Date here.
    val currDate = remember { mutableStateOf(calendar.value.time) }

    // True while the year list replaces the day grid. The header tap sets it, and choosing a year
    // clears it.
    val isSelectYear = remember { mutableStateOf(false) }
    val yearScrollState = rememberLazyListState()

    // Height of the weekday row plus the grid, measured in layout. It stays 0.dp until the grid
    // has been placed once, which happens first because the grid is the starting view.
    val pickerHeight = remember { mutableStateOf(0.dp) }

    // Sum of the horizontal drag deltas in pixels for the current swipe, reset at each drag start.
    val offsetX = remember { mutableFloatStateOf(0f) }
    // True between drag start and drag end; its change back to false is what triggers the month
    // flip below.
    val isSliding = remember { mutableStateOf(false) }

    // Runs each time the year list opens or closes, and acts only on opening.
    LaunchedEffect(isSelectYear.value) {
        if (isSelectYear.value) {
            // Example: with 2024 shown, index 124 scrolls to item 121, which leaves 2024 as the
            // fourth visible row. Years before 1903 clamp to item 0.
            val currIndex = allYears.indexOf(calendar.value.get(Calendar.YEAR))
            // Keep the current year a few rows below the top of the list
            yearScrollState.scrollToItem((currIndex - 3).coerceAtLeast(0))
        }
    }
    // A finished horizontal swipe moves to the previous or next month
    LaunchedEffect(isSliding.value) {
        // Acts only when a drag ends. offsetX holds the drag's total distance, and any distance
        // beyond 1 px flips the month. A rightward drag is positive and goes back.
        if (!isSliding.value){
            // The effect also runs on first composition with isSliding false, but offsetX is still
            // 0 then, so neither branch moves the month.
            if (offsetX.floatValue > 1f ){
                calendar.value.apply {
                    // Calendar.add rolls the year when needed, so going back from January lands on
                    // December of the year before.
                    add(Calendar.MONTH, -1)
                    currDate.value = time
                }
            } else if (offsetX.floatValue < -1f ) {
                calendar.value.apply {
                    add(Calendar.MONTH, 1)
                    currDate.value = time
                }
            }
        }
    }

    // The card background is drawn with cardRadius before the inner padding, so the padding lies
    // inside the colored shape.
    Column (
        modifier = modifier
            .fillMaxWidth()
            .background(colors.cardColor, RoundedCornerShape(cardRadius))
            .padding(innerPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Month and year label from toMonthYear; tapping it opens the year list.
            Text(
                text = toMonthYear(currDate.value),
                modifier = Modifier
                    .clip(RoundedCornerShape(smallRadius))
                    .clickable { isSelectYear.value = true }
                    .padding(xxsmallPadding),
                style = MaterialTheme.typography.bodyMedium.copy(color = colors.monthColor),
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The left arrow goes one month back and the right arrow one month forward. Both
                // share calendar and currDate with the grid.
                MonthPickerIcon(colors, currDate, calendar, Operation.MINUS )
                Spacer(modifier = Modifier.width(xxsmallPadding))
                MonthPickerIcon(colors, currDate, calendar, Operation.PLUS )
            }
        }
        Spacer(modifier = Modifier.height(xxsmallPadding))
        // Cross-fades between the year list when true and the day grid when false.
        AnimatedContent(
            targetState = isSelectYear.value,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = ""
        ) { target ->
            if (target){
                // Sized to the last measured grid height so the card does not resize. Each year
                // row is a seventh of that height, so about seven years show at once.
                LazyColumn(
                    modifier = Modifier
                        .height(pickerHeight.value)
                        .fillMaxWidth(),
                    state = yearScrollState,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = {
                        items(allYears) { year ->
                            Text(
                                text = year.toString(),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(pickerHeight.value / 7)
                                    .clickable {
                                        // Only the year changes, and the month shown stays the
                                        // same: the day moves to the 1st first, so that a 29
                                        // February does not roll into March.
                                        calendar.value.apply {
                                            set(Calendar.DAY_OF_MONTH, 1)
                                            set(Calendar.YEAR, year)
                                            currDate.value = time
                                        }
                                        // Closing the list brings back the grid, which is rebuilt
                                        // for the newly chosen year.
                                        isSelectYear.value = false
                                    },
                                style = MaterialTheme.typography.bodyMedium.copy(color = colors.dayNumberColor),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                )
            } else {
                // Records this column's pixel height in dp after each layout so that the year list
                // can copy it.
                Column (
                    modifier = Modifier.onGloballyPositioned { coordinates ->
                        pickerHeight.value = with(localDensity) { coordinates.size.height.toDp() }
                    },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Monday-first header row, in the same column order as the grid.
                        weekDays.forEach { day ->
                            Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, day) }.also {
                                // Each label comes from a Calendar moved to that weekday within
                                // the current week and formatted by toShortDay. The weight
                                // 0.142857143 is one seventh, the same share that each day cell
                                // uses.
                                Text(
                                    text = toShortDay(it.time),
                                    modifier = Modifier.weight(0.142857143f),
                                    style = MaterialTheme.typography.bodyMedium.copy(color = colors.weekDayColor),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(xxsmallPadding))
                    // The swipe area covers only the day rows. The Unit key keeps one gesture
                    // detector for the life of the composable, and it writes only to remembered
                    // states, so it stays valid across recompositions.
                    Column (
                        modifier = Modifier.pointerInput(Unit) {
                            detectHorizontalDragGestures(
                                onDragStart = { offsetX.floatValue = 0f; isSliding.value = true },
                                onDragEnd = { isSliding.value = false }
                            ) { _, dragAmount ->
                                offsetX.floatValue += dragAmount
                            }
                        },
                        verticalArrangement = Arrangement.spacedBy(xxsmallPadding),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Day count of the shown month, taken from the Calendar; for example 1..29
                        // for February of a leap year.
                        val numberDays =
                            (1..calendar.value.getActualMaximum(Calendar.DAY_OF_MONTH))
                        val monthDates =
                            numberDays.map {
                                // Moves the shared Calendar to each day in turn, so after this map
                                // it rests on the month's last day. Every Date here keeps the
                                // Calendar's time of day.
                                calendar.value.apply { set(Calendar.DAY_OF_MONTH, it) }.time
                            }.toMutableList()
                        // Date.day is 0 for Sunday up to 6 for Saturday. Mapping Sunday to 7 gives
                        // Monday 1 through Sunday 7, so initDay - 1 is the count of blank cells: a
                        // month that starts on a Wednesday gets 2, and one that starts on a Sunday
                        // gets 6.
                        val initDay = monthDates.first()!!.day.let { if (it == 0) 7 else it }

                        // Weeks start on Monday, so pad the first week with empty cells
                        repeat(initDay - 1) { monthDates.add(0, null) }

                        // Rows of seven cells; only the last chunk can be short.
                        val daysByWeek = monthDates.chunked(7) { it.toMutableList() }

                        // Fills the last row to seven cells. Example: a 31-day month starting on a
                        // Sunday has 6 blanks plus 31 days, 37 cells, so the last row holds 2 and
                        // gets 5 nulls.
                        repeat(7 - daysByWeek.last().size) {
                            daysByWeek.last().add(null)
                        }

                        daysByWeek.forEach { week ->
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {

                                week.forEach { day ->
                                    val isSelected = day != null && (day == startDate.value || day == endDate.value)
                                    // Counts only days strictly between the two ends, so the ends
                                    // themselves are excluded. It stays false while no end is set.
                                    val isBetweenDates = day != null && startDate.value != null && endDate.value != null &&
                                            day.after(startDate.value) && day.before(endDate.value)
                                    // Inclusive bounds: a day equal to minDate or maxDate stays
                                    // enabled. Blank cells are never enabled, so only real dates
                                    // reach the click handler.
                                    val dayEnabled = day != null && (minDate == null || day.after(minDate) || day == minDate) &&
                                            (maxDate == null || day.before(maxDate) || day == maxDate)
                                    // Fades the circle behind a selected day in and out.
                                    val selectedIndicatorColor by animateColorAsState(
                                        if (isSelected) colors.selectedIndicatorColor else Color.Transparent,
                                        label = ""
                                    )
                                    // Order of priority: selected beats disabled, which beats the
                                    // normal day color.
                                    val dayNumberColor by animateColorAsState(
                                        if (isSelected) colors.selectedDayNumberColor else if (!dayEnabled) colors.disableDayColor else colors.dayNumberColor,
                                        label = ""
                                    )

                                    // Days strictly inside the range get the band color on a
                                    // square shape. An end day also gets the band once endDate is
                                    // set, rounded only on its outer side: the start keeps round
                                    // start corners and the end keeps round end corners. A one-day
                                    // range, where start and end are equal, gets all four corners
                                    // rounded, which makes a full circle. Because clip comes after
                                    // background, the band is not clipped, while the ripple and
                                    // the content are cut to a circle.
                                    Box(
                                        modifier = Modifier
                                            .weight(0.142857143f)
                                            .aspectRatio(1f)
                                            .background(
                                                if (!isBetweenDates){
                                                    // A lone start date with no end yet gets no band,
                                                    // only the indicator circle.
                                                    if (isSelected && endDate.value != null){
                                                        colors.selectedDayBackgroundColor
                                                    }else {
                                                        Color.Transparent
                                                    }
                                                } else {
                                                    colors.selectedDayBackgroundColor
                                                },
                                                if (isSelected) RoundedCornerShape(
                                                    topStartPercent = if (day == startDate.value) 100 else 0,
                                                    topEndPercent = if (day == endDate.value) 100 else 0,
                                                    bottomEndPercent = if (day == endDate.value) 100 else 0,
                                                    bottomStartPercent = if (day == startDate.value) 100 else 0
                                                ) else RoundedCornerShape(0)
                                            )
                                            .clip(CircleShape)
                                            .clickable(dayEnabled) {
                                                // A tap starts a new range and clears the end when
                                                // there is no start, when a range is already
                                                // complete, or when the tapped day is before the
                                                // start. Otherwise the tapped day is on or after the
                                                // start and becomes the end, so a second tap on the
                                                // start gives a one-day range. Example: with start
                                                // 10, tapping 5 makes 5 the new start, and tapping
                                                // 12 then ends the range at 12.
                                                if (startDate.value == null || endDate.value != null || day.before(startDate.value)) {
                                                    startDate.value = day
                                                    endDate.value = null
                                                } else {
                                                    endDate.value = day
                                                }
                                            },
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        Box (
                                            modifier = Modifier
                                                .fillMaxSize()
                                                .background(selectedIndicatorColor, CircleShape),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // Blank cells show an empty string; real cells show
                                            // their day of the month.
                                            Text(
                                                text = day?.let { Calendar.getInstance().apply { time = day }.get(Calendar.DAY_OF_MONTH) }?.toString() ?: "",
                                                style = MaterialTheme.typography.bodyMedium.copy(color = dayNumberColor),
                                                textAlign = TextAlign.Center
                                            )
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Arrow icon that moves the shared Calendar one month in the given direction and publishes the new
 * time through currDate, the same way the swipe effect does.
 */
@Composable
private fun MonthPickerIcon(
    colors: MainDatePickerColors,
    currDate: MutableState<Date>,
    calendar: MutableState<Calendar>,
    operation: Operation
) {
    // contentDescription gives each arrow a label for accessibility services.
    Icon(
        imageVector = when (operation){
            Operation.PLUS -> Icons.Rounded.KeyboardArrowRight
            Operation.MINUS -> Icons.Rounded.KeyboardArrowLeft
        },
        contentDescription = when (operation) {
            Operation.PLUS -> "next"
            Operation.MINUS -> "previous"
        },
        modifier = Modifier
            .clip(CircleShape)
            .clickable {
                // Calendar.add clamps the day to the length of the target month. The grid leaves
                // the Calendar on the month's last day, and the clamp keeps a month from being
                // skipped: 31 March minus one month gives 28 or 29 February, not early March.
                calendar.value.apply {
                    add(
                        Calendar.MONTH,
                        when (operation) {
                            Operation.PLUS -> 1
                            Operation.MINUS -> -1
                        }
                    )
                    currDate.value = time
                }
            }
            .padding(xxsmallPadding),
        tint = colors.iconColor
    )
}
