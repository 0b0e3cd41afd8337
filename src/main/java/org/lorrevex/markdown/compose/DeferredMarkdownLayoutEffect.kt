// Stand-in: starts the deferred layout worker for the blocks a surface draws.
package org.lorrevex.markdown.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import org.lorrevex.compose.ParagraphMeasurementSession
import org.lorrevex.markdown.MarkdownBlock

/** What the blocks' column reports to the worker: each block's height, and its own place. */
internal class DeferredMarkdownLayoutRun(
    val measuredHeightsPx: SnapshotStateMap<Pair<Int, Any>, Int>,
    val modifier: Modifier,
)

/**
 * Runs [startDeferredMarkdownLayout] for [blocks] while a surface provides
 * [LocalMarkdownDeferredLayout]; null without one. Blocks are estimated at one body line until
 * measured.
 */
@Composable
internal fun rememberDeferredMarkdownLayout(
    blocks: List<MarkdownBlock>,
    style: MarkdownStyle,
    inlineSlots: MarkdownInlineSlots,
): DeferredMarkdownLayoutRun? {
    /**
     * Outside a surface that provides the local, this returns null and no worker starts.
     */
    val deferredLayout = LocalMarkdownDeferredLayout.current ?: return null
    val density = LocalDensity.current
    /**
     * Heights are keyed by (Int, Any) pairs and start empty again whenever the block list changes.
     */
    val measuredHeightsPx = remember(blocks) { mutableStateMapOf<Pair<Int, Any>, Int>() }
    val contentOriginInScrollPx = remember { mutableFloatStateOf(0f) }
    /**
     * Stays 0 until the first positioning callback, and the effect waits until then.
     */
    var widthPx by remember { mutableIntStateOf(0) }
    /**
     * Kept across effect restarts, so the paint cache survives width and style changes.
     */
    val measurementSession = remember { ParagraphMeasurementSession() }
    /**
     * This set and the two maps below are replaced whenever blocks, width or style change, because
     * layouts made for the old width no longer apply.
     */
    val prelaidOwnerKeys = remember(blocks, widthPx, style) { mutableSetOf<Any>() }
    val precomputedLayouts = remember(blocks, widthPx, style) { mutableStateMapOf<Any, MarkdownPrecomputedLayout>() }
    val precomputedTableWidths =
        remember(blocks, widthPx, style) { mutableStateMapOf<Any, MarkdownPrecomputedTableWidths>() }
    /**
     * Every block is first estimated as one body line tall, so a 16sp body at font scale 1 gives
     * 16dp per block.
     */
    val bodyLineDp = with(density) { style.body.fontSize.toDp().value }
    val estimatedHeightsDp = remember(blocks, bodyLineDp) { blocks.map { bodyLineDp } }
    /**
     * Any change to these keys cancels the running worker and starts a new one, so it follows
     * scrolling and viewport moves.
     */
    LaunchedEffect(
        blocks, widthPx, style, density, deferredLayout.isScrollInProgress,
        deferredLayout.surfaceTopInWindowPx, deferredLayout.viewportHeightPx,
    ) {
        if (widthPx == 0) return@LaunchedEffect
        // Math is off and has no runtime, and the same width is passed for both the column and the
        // full width.
        startDeferredMarkdownLayout(
            blocks = blocks,
            density = density,
            estimatedHeightsDp = estimatedHeightsDp,
            deferredLayout = deferredLayout,
            measuredHeightsPx = measuredHeightsPx,
            contentOriginInScrollPx = contentOriginInScrollPx,
            viewportTopInWindowPx = deferredLayout.surfaceTopInWindowPx,
            viewportHeightPx = deferredLayout.viewportHeightPx,
            measurementSession = measurementSession,
            scrolling = deferredLayout.isScrollInProgress,
            defaultMath = false,
            prelaidOwnerKeys = prelaidOwnerKeys,
            style = style,
            inlineSlots = inlineSlots,
            mathRuntime = null,
            widthPx = widthPx.toFloat(),
            fullWidthPx = widthPx.toFloat(),
            precomputedLayouts = precomputedLayouts,
            precomputedTableWidths = precomputedTableWidths,
        )
    }
    /**
     * A new run object is built on each recomposition. Writing widthPx from the callback changes a
     * key of the effect and of the remembered maps, so that write restarts the worker.
     */
    return DeferredMarkdownLayoutRun(
        measuredHeightsPx = measuredHeightsPx,
        // The origin is the column's window top at scroll offset 0.
        modifier = Modifier.onGloballyPositioned { coordinates ->
            widthPx = coordinates.size.width
            // The column at window y 300 with a scroll offset of 200 gives an origin of 500.
            contentOriginInScrollPx.floatValue =
                coordinates.positionInWindow().y + deferredLayout.scrollOffsetPx()
        },
    )
}
