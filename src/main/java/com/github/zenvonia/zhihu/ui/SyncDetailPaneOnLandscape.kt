package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.github.zenvonia.zhihu.navigation.MainTabs
import kotlinx.coroutines.CoroutineScope

/**
 * When landscape list-detail is enabled and the current list entry is a detail-pane
 * destination, moves that destination from the list pane onto [detailNavController].
 *
 * The list pane falls back to [MainTabs] if popping leaves it empty.
 */
suspend fun CoroutineScope.syncDetailPaneOnLandscape(
    enableLandscapeListDetail: Boolean,
    navController: NavHostController,
    detailNavController: NavHostController,
    navEntry: State<NavBackStackEntry?>,
    detailOwnerEntryId: MutableState<String?>,
) {
    // Only a detail-pane destination from the current list entry is moved; any other entry leaves
    // both panes alone.
    val destination =
        readingDestinationOrNull(navEntry.value)?.takeIf { it.isDetailPaneDestination() }
    if (!enableLandscapeListDetail || destination == null) return
    // Popping the moved destination can empty the list pane, so MainTabs is pushed to keep it
    // non-empty.
    navController.popBackStack()
    if (navController.currentBackStackEntry == null) {
        navController.navigate(MainTabs)
    }
    // Read after the fallback navigate, so the owner is never the popped entry.
    detailOwnerEntryId.value = navController.currentBackStackEntry?.id
    // Clears the detail stack down to its start destination (kept), so only one detail sits above
    // it.
    detailNavController.popBackStack(detailNavController.graph.startDestinationId, false)
    detailNavController.navigate(destination)
}
