package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Null when nothing provides it; changing the provided value recomposes the whole subtree under
 * the provider.
 */
val LocalReadingPlayerOverlayOffsetState = staticCompositionLocalOf<ReadingPlayerOverlayOffsetState?> { null }

/**
 * How far the reading player bar is moved up over the screen, and the route (answer) that moved it;
 * the offset belongs to that route until it ends.
 */
@Stable
class ReadingPlayerOverlayOffsetState {
    var offsetPx by mutableFloatStateOf(0f)
    var routeId by mutableStateOf<String?>(null)
        private set

    fun startRoute(id: String) {
        routeId = id
    }

    /** Ends the route when it is still the one that holds the offset. */
    fun endRoute(id: String) {
        if (routeId == id) clearRoute()
    }

    fun clearRoute() {
        routeId = null
        resetOffset()
    }

    fun resetOffset() {
        offsetPx = 0f
    }
}
