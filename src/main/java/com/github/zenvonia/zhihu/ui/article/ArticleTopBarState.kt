/*
 * Tracks a collapsing top bar's vertical offset, from 0 (fully shown) down to minus its height
 * (fully hidden), driven by a ScrollState. rememberArticleTopBarState runs three effects: one pins
 * the bar at 0 when auto-hide is off, one shifts the offset by each scroll delta, and one settles
 * it to shown or hidden once scrolling stops. The last two share isSnapping, so delta tracking
 * pauses while the settle animation runs. Nothing hides until the caller supplies a height through
 * setHeightPx.
 */
package com.github.zenvonia.zhihu.ui.article

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.abs
import kotlin.math.max

class ArticleTopBarState internal constructor() {
    val offset = Animatable(0f)
    var heightPx by mutableFloatStateOf(0f)
        internal set
    internal var isSnapping by mutableStateOf(false)
    internal var previousScrollValue by mutableIntStateOf(0)

    /**
     * Ranges from -1 to 0, e.g. offset -60 with height 120 gives -0.5.
     */
    val offsetFraction: Float
        get() = if (heightPx == 0f) 0f else offset.value / heightPx

    fun setHeightPx(height: Float) {
        heightPx = height
    }
}

@Composable
fun rememberArticleTopBarState(
    scrollState: ScrollState,
    autoHide: Boolean,
): ArticleTopBarState {
    val state = remember { ArticleTopBarState() }
    val snapSpec = MaterialTheme.motionScheme.fastSpatialSpec<Float>()

    // Keep the bar fully shown while auto-hide is off
    LaunchedEffect(autoHide) {
        if (!autoHide) {
            state.offset.snapTo(0f)
        }
    }

    // Move the bar along with the scroll delta
    LaunchedEffect(scrollState, autoHide) {
        snapshotFlow { scrollState.value }.collectLatest { newScrollValue ->
            if (!state.isSnapping) {
                val diff = newScrollValue - state.previousScrollValue
                if (newScrollValue == 0) {
                    state.offset.snapTo(0f)
                } else if (autoHide && state.heightPx > 0f) {
                    // Scrolling down by diff pixels pushes the bar up by the same amount, e.g.
                    // offset -20 and diff 30 give -50.
                    val newOffset = state.offset.value - diff
                    val minOffset = -state.heightPx
                    val newOffsetCoerced = newOffset.coerceIn(minOffset, 0f)

                    val remainingScroll = (scrollState.maxValue - newScrollValue).coerceAtLeast(0)

                    // Near the end of the content, reveal the bar as the remaining scroll shrinks
                    if (remainingScroll < state.heightPx.toInt()) {
                        val paddingOffset = (-remainingScroll.toFloat()).coerceIn(minOffset, 0f)
                        // max keeps the more visible of the two, e.g. with 40 px left and height
                        // 120 the bar is at least 80 px shown.
                        val finalOffset = max(paddingOffset, newOffsetCoerced)
                        state.offset.snapTo(finalOffset)
                    } else {
                        state.offset.snapTo(newOffsetCoerced)
                    }
                }
            }
            // Recorded even while snapping, so the next delta excludes scrolling done during the
            // animation.
            state.previousScrollValue = newScrollValue
        }
    }

    // Once scrolling stops, settle the bar to fully shown or fully hidden
    LaunchedEffect(scrollState, autoHide) {
        snapshotFlow { scrollState.isScrollInProgress }.collectLatest { isScrolling ->
            if (isScrolling) return@collectLatest

            val target =
                if (autoHide && state.heightPx > 0f) {
                    // More than half hidden settles to hidden, e.g. offset -70 with height 120.
                    if (abs(state.offset.value) > state.heightPx / 2f) {
                        -state.heightPx
                    } else {
                        0f
                    }
                } else {
                    state.offset.value
                }

            if (target == state.offset.value) return@collectLatest

            try {
                state.isSnapping = true
                state.offset.animateTo(target, snapSpec)
            } finally {
                // A new scroll cancels the animation through collectLatest, and finally still
                // clears the flag.
                state.isSnapping = false
            }
        }
    }

    return state
}
