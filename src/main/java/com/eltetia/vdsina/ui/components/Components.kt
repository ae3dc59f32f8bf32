/*
 * Two wrappers used by the screens: a modal bottom sheet whose dismissal is tied to a caller-owned
 * show flag, and a top app bar with a back-arrow icon that runs the caller's lambda. The sheet's
 * content and state come from the caller, which also decides when to compose it.
 */
package com.eltetia.vdsina.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A bottom sheet that clears show once it has been closed. */
@Composable
fun MainModalBottomSheet(
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    show: MutableState<Boolean>,
    content: @Composable ColumnScope.() -> Unit
) {
    // hide() suspends while the sheet slides away, so it is launched in the caller's scope, and
    // show is cleared in invokeOnCompletion, after the hide ends or its job is cancelled; a caller
    // that composes the sheet only while show is true therefore drops it after the animation.
    ModalBottomSheet(
        onDismissRequest = {
            coroutineScope.launch { sheetState.hide() }.invokeOnCompletion { show.value = false }
        },
        sheetState = sheetState,
        content = content
    )
}

@Composable
fun MainTopAppBar(
    navigationIconFun: () -> Unit,
    title: String,
    scrollBehavior: TopAppBarScrollBehavior
) {
    // scrollBehavior ties the bar's collapse and colour to the caller's scrolling content.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = navigationIconFun) {
                // This content description is also the label the order screen test uses to find
                // the icon.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Выход")
            }
        },
        scrollBehavior = scrollBehavior
    )
}
