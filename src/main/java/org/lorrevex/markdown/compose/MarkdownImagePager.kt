// Stand-in: the viewer's pager helpers and system-bar effect, written for MarkdownImageViewer.kt.
package org.lorrevex.markdown.compose

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.abs

/** The page a horizontal drag started on and how far it has moved so far. */
internal class MarkdownImagePagerGesture(var anchorPage: Int) {
    var dragDistancePx = 0f
}

/** Moves [pagerState] with the finger and reports each drag delta to [onDrag]. */
internal class MarkdownImagePagerDragState(
    private val pagerState: PagerState,
    private val onDrag: (Float) -> Unit,
) : DraggableState {
    override fun dispatchRawDelta(delta: Float) {
        onDrag(delta)
        pagerState.dispatchRawDelta(-delta)
    }

    override suspend fun drag(dragPriority: MutatePriority, block: suspend DragScope.() -> Unit) {
        pagerState.scroll(dragPriority) {
            val scrollScope = this
            object : DragScope {
                override fun dragBy(pixels: Float) {
                    onDrag(pixels)
                    scrollScope.scrollBy(-pixels)
                }
            }.block()
        }
    }
}

/**
 * The page a drag ends on: a fling faster than [minimumFlingVelocity] or a drag past half a page
 * moves one page from [anchorPage] against the drag's direction; anything else stays.
 */
internal fun resolveMarkdownImagePagerTarget(
    anchorPage: Int,
    dragDistancePx: Float,
    velocity: Float,
    minimumFlingVelocity: Float,
    pageSize: Int,
    pageCount: Int,
): Int {
    val direction = when {
        abs(velocity) >= minimumFlingVelocity -> if (velocity < 0f) 1 else -1
        abs(dragDistancePx) > pageSize / 2f -> if (dragDistancePx < 0f) 1 else -1
        else -> 0
    }
    return (anchorPage + direction).coerceIn(0, pageCount - 1)
}

/** Scrolls to [page] with a spring started at [velocity] that stops at the page instead of passing it. */
internal suspend fun PagerState.settleToPageWithoutOvershoot(page: Int, velocity: Float) {
    val pageExtent = layoutInfo.pageSize + layoutInfo.pageSpacing
    val distance = (page - currentPage - currentPageOffsetFraction) * pageExtent
    scroll {
        var scrolled = 0f
        animate(0f, distance, velocity, spring()) { value, _ ->
            val target = if (distance > 0f) value.coerceAtMost(distance) else value.coerceAtLeast(distance)
            scrolled += scrollBy(target - scrolled)
        }
    }
}

/** Keys a pager page by its image, so a page keeps its state while images around it change. */
internal fun imageViewerSaveableKey(key: String): Any = "markdown-image-viewer:$key"

/** Hides the system bars while the viewer's controls are hidden, in the viewer's own window. */
@Composable
internal fun MarkdownImageViewerSystemBarsEffect(controlsVisible: Boolean) {
    val view = LocalView.current
    DisposableEffect(view, controlsVisible) {
        val controller = (view.parent as? DialogWindowProvider)?.window
            ?.let { WindowCompat.getInsetsController(it, view) }
        if (controlsVisible) {
            controller?.show(WindowInsetsCompat.Type.systemBars())
        } else {
            controller?.hide(WindowInsetsCompat.Type.systemBars())
        }
        onDispose { controller?.show(WindowInsetsCompat.Type.systemBars()) }
    }
}
