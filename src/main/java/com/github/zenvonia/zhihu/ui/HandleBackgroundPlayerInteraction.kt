/*
 * Collapses the reading player after every finished background touch, waiting until all pointers
 * lift before each check.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.delay

/** After each background touch, collapses the reading player if compaction is wanted. */
internal suspend fun PointerInputScope.handleBackgroundPlayerInteraction(
    shouldCompactPlayerOnBackgroundInteraction: State<Boolean>,
    isReadingPlayerExpandedByUser: MutableState<Boolean>,
) {
    awaitPointerEventScope {
        awaitPointerRelease()
    }
    while (true) {
        // The flag is read again after each release, so a change to it takes effect from the next
        // touch.
        if (shouldCompactPlayerOnBackgroundInteraction.value) {
            delay(100)
            isReadingPlayerExpandedByUser.value = false
        }
        awaitPointerEventScope {
            awaitPointerRelease()
        }
    }
}
