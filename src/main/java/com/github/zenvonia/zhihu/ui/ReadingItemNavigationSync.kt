/*
 * Opens the destination of the reading player's current item whenever that item changes from one
 * known key to another, popping the current screen. It records each observed key so the next call
 * can detect a change.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.reading.ReadingPlayerState

internal fun syncReadingItemNavigation(
    readingPlayerState: State<ReadingPlayerState>,
    previousReadingItemKey: MutableState<String?>,
    hasOpenDetail: Boolean,
    selectedContentDestination: NavDestination,
    useSecondaryContentNavigation: Boolean,
    detailNavController: NavHostController,
    navController: NavHostController,
    navigateContent: (NavDestination, NavHostController) -> Unit,
    navigate: (NavDestination) -> Unit,
    navEntry: androidx.compose.runtime.State<NavBackStackEntry?>,
    detailOwnerEntryId: MutableState<String?>,
) {
    val currentItem = readingPlayerState.value.currentItem
    val currentKey = currentItem?.key
    // A null previous key means nothing was seen yet, so the key is only recorded. For example,
    // null→"a" does not navigate, then "a"→"b" does. After "b"→null the flag is true but no item
    // exists, and the next item counts as first again.
    val shouldSyncRoute = previousReadingItemKey.value != null && previousReadingItemKey.value != currentKey
    previousReadingItemKey.value = currentKey
    if (shouldSyncRoute && currentItem != null) {
        // The destination is built from the item plus the player's sourceId; the other arguments
        // pass straight through.
        openReadingDestination(
            hasOpenDetail = hasOpenDetail,
            selectedContentDestination = selectedContentDestination,
            destination = currentItem.toDestination(readingPlayerState.value.sourceId),
            useSecondaryContentNavigation = useSecondaryContentNavigation,
            detailNavController = detailNavController,
            mainNavController = navController,
            navigateContent = navigateContent,
            navigate = navigate,
            activeEntry = navEntry,
            detailOwnerEntryIdState = detailOwnerEntryId,
            popCurrent = true,
        )
    }
}
