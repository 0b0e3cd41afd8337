package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

internal class BottomBarScrollConnection(
    private val isBottomBarVisible: MutableState<Boolean>,
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // available.y < 0 means the content is swiped up, > 0 means it is swiped down
        if (available.y < -3f) {
            isBottomBarVisible.value = false // Hide
        } else if (available.y > 3f) {
            isBottomBarVisible.value = true // Show
        }
        // Zero lets the child scroll by the full delta; this only observes.
        return Offset.Zero // Don't consume
    }
}
