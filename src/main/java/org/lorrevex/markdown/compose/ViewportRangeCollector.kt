/*
 * Turns each scroll and measurement snapshot into shared viewport state for the worker. Each
 * emission resolves a height for every block, computes the visible index range from them, records
 * the scroll direction, and then wakes the worker.
 */
package org.lorrevex.markdown.compose

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import org.lorrevex.markdown.MarkdownBlock

/**
 * Holds no state of its own beyond the refs it is given.
 */
internal class ViewportRangeCollector(
    private val viewportTopInWindowPx: Float,
    private val viewportHeightPx: Int,
    private val latestHeightsPx: Ref.ObjectRef<List<Int>>,
    private val blocks: List<MarkdownBlock>,
    private val latestVisibleRange: Ref.ObjectRef<IntRange>,
    private val density: Density,
    private val latestForward: Ref.BooleanRef,
    private val previousScrollOffsetPx: Ref.IntRef,
    private val wakeWorker: Channel<Unit>,
    private val estimatedHeightsDp: List<Float>,
) : FlowCollector<Triple<Int, Float, Map<Pair<Int, Any>, Int>>> {

        override suspend fun emit(value: Triple<Int, Float, Map<Pair<Int, Any>, Int>>) {
            val (scrollOffsetPx, contentOriginInScrollPx, measured) = value
            val viewport = markdownViewportRangeRelativeToContent(
                viewportTopInWindowPx,
                viewportHeightPx,
                contentOriginInScrollPx,
                scrollOffsetPx,
            )
            // Drops the first part of each key, so if two entries share a block key, only one of
            // their heights survives.
            val byBlockKey = measured.mapKeys { (key, _) -> key.second }
            // Unmeasured blocks fall back to their estimate, so 40 dp at density 2.0 gives 80 px.
            latestHeightsPx.element = blocks.indices.map { index ->
                byBlockKey[blocks[index].metadata.key]
                    ?: with(density) { estimatedHeightsDp[index].dp.roundToPx() }
            }
            // Heights are converted back to dp for this helper, and the density is passed to it
            // separately.
            latestVisibleRange.element = deferredMarkdownBlockIndices(
                markdownBlockHeightsDp = latestHeightsPx.element.map { with(density) { it.toDp() }.value },
                density = density.density,
                viewportTopPx = viewport.top,
                viewportBottomPx = viewport.bottom,
                viewportHeightPx = viewportHeightPx,
            )
            // Equal offsets count as forward, so 120 after 120 gives true.
            latestForward.element = scrollOffsetPx >= previousScrollOffsetPx.element
            previousScrollOffsetPx.element = scrollOffsetPx
            // trySend does not suspend, so emit never waits on the worker.
            wakeWorker.trySend(Unit)
        }
    }
