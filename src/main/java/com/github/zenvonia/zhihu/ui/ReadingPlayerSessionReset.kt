/*
 * Returns the reading player UI to its default state whenever the player has no session: queue
 * hidden, player collapsed and overlay offset reset. With a session, nothing changes.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.github.zenvonia.zhihu.reading.ReadingPlayerState

internal fun resetReadingPlayerWithoutSession(
    readingPlayerOverlayOffsetState: ReadingPlayerOverlayOffsetState,
    readingPlayerState: State<ReadingPlayerState>,
    showReadingQueue: MutableState<Boolean>,
    isReadingPlayerExpandedByUser: MutableState<Boolean>,
) {
    if (!readingPlayerState.value.hasSession) {
        showReadingQueue.value = false
        isReadingPlayerExpandedByUser.value = false
        readingPlayerOverlayOffsetState.resetOffset()
    }
}
