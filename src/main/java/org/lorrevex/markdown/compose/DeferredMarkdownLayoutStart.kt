/*
 * Prelays markdown blocks in the background, one block per frame, ordered by what is on screen.
 * One coroutine runs observeViewportRanges, sharing with it the Ref holders for the visible range,
 * scroll direction and per-block pixel heights, plus a wake channel. A second coroutine waits on
 * that channel, reads those Refs, and picks the first block by priority whose owner key is not yet
 * in prelaidOwnerKeys. It then computes that block's layouts off the calling dispatcher, stores
 * them in the snapshot maps, waits one frame and wakes itself again.
 */
package org.lorrevex.markdown.compose

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

import org.lorrevex.compose.ParagraphMeasurementSession
import org.lorrevex.compose.createPlatformParagraphMeasurer
import org.lorrevex.markdown.MarkdownBlock

internal fun CoroutineScope.startDeferredMarkdownLayout(
    blocks: List<MarkdownBlock>,
    density: Density,
    estimatedHeightsDp: List<Float>,
    deferredLayout: MarkdownDeferredLayout,
    measuredHeightsPx: SnapshotStateMap<Pair<Int, Any>, Int>,
    contentOriginInScrollPx: MutableFloatState,
    viewportTopInWindowPx: Float,
    viewportHeightPx: Int,
    measurementSession: ParagraphMeasurementSession,
    scrolling: Boolean,
    defaultMath: Boolean,
    prelaidOwnerKeys: MutableSet<Any>,
    style: MarkdownStyle,
    inlineSlots: MarkdownInlineSlots,
    mathRuntime: MarkdownMathRuntime?,
    widthPx: Float,
    fullWidthPx: Float,
    precomputedLayouts: SnapshotStateMap<Any, MarkdownPrecomputedLayout>,
    precomputedTableWidths: SnapshotStateMap<Any, MarkdownPrecomputedTableWidths>,
) {
    // Conflated, so any number of wake signals sent before the worker receives collapse into one
    // pending signal, and the worker runs a single pass for them.
    val measurementRequests = Channel<Unit>(Channel.CONFLATED)
    val latestVisible = Ref.ObjectRef<IntRange>().apply { element = IntRange.EMPTY }
    val latestForward = Ref.BooleanRef().apply { element = true }
    // Seeds pixel heights from the dp estimates until real measurements arrive. For example, 20dp
    // at density 2 gives 40px. estimatedHeightsDp must have an entry for every block index.
    val latestHeightsPx = Ref.ObjectRef<List<Int>>().apply {
        element = blocks.indices.map { with(density) { estimatedHeightsDp[it].dp.roundToPx() } }
    }

    launch {
        observeViewportRanges(
            deferredLayout = deferredLayout,
            measuredHeightsPx = measuredHeightsPx,
            contentOriginInScrollPx = contentOriginInScrollPx,
            viewportTopInWindowPx = viewportTopInWindowPx,
            viewportHeightPx = viewportHeightPx,
            latestHeightsPx = latestHeightsPx,
            blocks = blocks,
            latestVisibleRange = latestVisible,
            density = density,
            latestForward = latestForward,
            wakeWorker = measurementRequests,
            estimatedHeightsDp = estimatedHeightsDp,
        )
    }

    launch {
        val worker = createPlatformParagraphMeasurer(measurementSession = measurementSession)
        while (isActive) {
            measurementRequests.receive()
            // While scrolling, the preload distance is twice the viewport height. An 800px
            // viewport gives 1600px, and a 0px viewport is coerced to 1, giving 2px.
            val priorityIndices = if (scrolling) {
                prelayoutMarkdownBlockIndices(
                    blocks = blocks,
                    visibleItemIndices = latestVisible.element,
                    goingForward = latestForward.element,
                    mathEnabledByDefault = defaultMath,
                    estimatedHeightsPx = latestHeightsPx.element,
                    preloadHeightPx = viewportHeightPx.coerceAtLeast(1) * 2,
                )
            } else {
                backgroundPrelayoutPriorityIndices(
                    blocks = blocks,
                    visibleItemIndices = latestVisible.element,
                    goingForward = latestForward.element,
                    mathEnabledByDefault = defaultMath,
                )
            }
            // Blocks whose owner key is already prelaid are skipped. If every candidate is done,
            // continue goes back to waiting for the next signal.
            val index = priorityIndices.firstOrNull { blockIndex ->
                markdownSelectionKey(blocks[blockIndex].metadata.key) !in prelaidOwnerKeys
            } ?: continue
            val block = blocks[index]
            val ownerKey = markdownSelectionKey(block.metadata.key)
            val entries = withContext(Dispatchers.Default) {
                precomputeEntries(
                    block = block,
                    style = style,
                    inlineSlots = inlineSlots,
                    mathRuntime = mathRuntime,
                    density = density,
                    widthPx = widthPx,
                    fullWidthPx = fullWidthPx,
                    workerMeasurer = worker,
                )
            }
            // The key is recorded only after precomputeEntries returns, so if that call throws,
            // the block is not marked as prelaid.
            prelaidOwnerKeys += ownerKey
            entries.layouts.forEach { (key, value) -> precomputedLayouts[key] = value }
            entries.tableWidths.forEach { (key, value) -> precomputedTableWidths[key] = value }
            // Yields until the next frame so at most one block is prelaid per frame. The self-sent
            // signal below then continues through the remaining blocks without waiting for a
            // viewport change. trySend on a conflated channel does not suspend.
            withFrameNanos { }
            measurementRequests.trySend(Unit)
        }
    }
}
