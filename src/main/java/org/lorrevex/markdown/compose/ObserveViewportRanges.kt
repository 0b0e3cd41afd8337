/*
 * Recomputes viewport state whenever the scroll offset, the content origin or any measured block
 * height changes. The snapshot flow reads all three in one block, so a change to any of them
 * yields a new triple. The collector turns each triple into per-block heights, a visible block
 * range and a scroll direction, then signals the worker. The call suspends until its coroutine is
 * cancelled.
 */
package org.lorrevex.markdown.compose

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import org.lorrevex.markdown.MarkdownBlock

/**
 * Collects scroll offset, content origin and measured heights as snapshots and
 * feeds each one to [ViewportRangeCollector].
 */
internal suspend fun observeViewportRanges(
    deferredLayout: MarkdownDeferredLayout,
    measuredHeightsPx: SnapshotStateMap<Pair<Int, Any>, Int>,
    contentOriginInScrollPx: MutableFloatState,
    viewportTopInWindowPx: Float,
    viewportHeightPx: Int,
    latestHeightsPx: Ref.ObjectRef<List<Int>>,
    blocks: List<MarkdownBlock>,
    latestVisibleRange: Ref.ObjectRef<IntRange>,
    density: Density,
    latestForward: Ref.BooleanRef,
    wakeWorker: Channel<Unit>,
    estimatedHeightsDp: List<Float>,
) {
    val previousScrollOffsetPx = Ref.IntRef()
    // Seeded with the current offset, so the first emission compares against the starting position
    // and counts as forward.
    previousScrollOffsetPx.element = deferredLayout.scrollOffsetPx()
    snapshotFlow {
        // The heights map is copied so each emitted triple holds that moment's heights, which lets
        // the flow compare successive values by content.
        Triple(
            deferredLayout.scrollOffsetPx(),
            contentOriginInScrollPx.floatValue,
            measuredHeightsPx.toMap(),
        )
    }.collect(
        ViewportRangeCollector(
            viewportTopInWindowPx,
            viewportHeightPx,
            latestHeightsPx,
            blocks,
            latestVisibleRange,
            density,
            latestForward,
            previousScrollOffsetPx,
            wakeWorker,
            estimatedHeightsDp,
        ),
    )
}
