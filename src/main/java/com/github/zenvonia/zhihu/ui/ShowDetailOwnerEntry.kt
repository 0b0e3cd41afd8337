/*
 * Records which navigation entry owns the detail pane while list-detail is shown.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.showDetailOwnerEntry(
    showListDetail: Boolean,
    navEntry: State<NavBackStackEntry?>,
    detailOwnerEntryId: MutableState<String?>,
) {
    if (showListDetail) {
        // A null current entry stores null, clearing any earlier owner id.
        detailOwnerEntryId.value = navEntry.value?.id
    }
}
