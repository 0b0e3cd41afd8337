// Stand-in: which blocks the deferred layout worker prepares, and how it prepares one.
package org.lorrevex.markdown.compose

import androidx.compose.ui.unit.Density
import org.lorrevex.compose.ParagraphMeasurer
import org.lorrevex.core.LayoutConstraints
import org.lorrevex.core.ParagraphStyle
import org.lorrevex.core.TextStyle as CoreTextStyle
import org.lorrevex.markdown.MarkdownBlock
import org.lorrevex.markdown.MarkdownHeading
import org.lorrevex.markdown.MarkdownParagraph

/** The viewport's vertical extent in the content's own pixels. */
internal data class MarkdownViewportRange(val top: Float, val bottom: Float)

/**
 * [contentOriginInScrollPx] is the content's window top at scroll offset 0, so the content now
 * starts at `contentOriginInScrollPx - scrollOffsetPx` in the window.
 */
internal fun markdownViewportRangeRelativeToContent(
    viewportTopInWindowPx: Float,
    viewportHeightPx: Int,
    contentOriginInScrollPx: Float,
    scrollOffsetPx: Int,
): MarkdownViewportRange {
    val top = viewportTopInWindowPx - (contentOriginInScrollPx - scrollOffsetPx)
    return MarkdownViewportRange(top, top + viewportHeightPx)
}

/** The blocks whose stacked heights meet the viewport; empty when none does. */
@Suppress("UNUSED_PARAMETER")
internal fun deferredMarkdownBlockIndices(
    markdownBlockHeightsDp: List<Float>,
    density: Float,
    viewportTopPx: Float,
    viewportBottomPx: Float,
    viewportHeightPx: Int,
): IntRange {
    var first = -1
    var last = -1
    var top = 0f
    markdownBlockHeightsDp.forEachIndexed { index, heightDp ->
        val bottom = top + heightDp * density
        if (bottom > viewportTopPx && top < viewportBottomPx) {
            if (first < 0) first = index
            last = index
        }
        top = bottom
    }
    return if (first < 0) IntRange.EMPTY else first..last
}

/** While scrolling: the visible blocks, then those ahead in the scroll direction within [preloadHeightPx]. */
@Suppress("UNUSED_PARAMETER")
internal fun prelayoutMarkdownBlockIndices(
    blocks: List<MarkdownBlock>,
    visibleItemIndices: IntRange,
    goingForward: Boolean,
    mathEnabledByDefault: Boolean,
    estimatedHeightsPx: List<Int>,
    preloadHeightPx: Int,
): List<Int> {
    val visible = visibleItemIndices.filter { it in blocks.indices }
    val step = if (goingForward) 1 else -1
    var index = when {
        visible.isEmpty() -> 0
        goingForward -> visible.last() + 1
        else -> visible.first() - 1
    }
    var budgetPx = preloadHeightPx
    val ahead = ArrayList<Int>()
    while (index in blocks.indices && budgetPx > 0) {
        ahead += index
        budgetPx -= estimatedHeightsPx[index]
        index += step
    }
    return visible + ahead
}

/** At rest: the visible blocks, then every other block, the scroll direction's side first. */
@Suppress("UNUSED_PARAMETER")
internal fun backgroundPrelayoutPriorityIndices(
    blocks: List<MarkdownBlock>,
    visibleItemIndices: IntRange,
    goingForward: Boolean,
    mathEnabledByDefault: Boolean,
): List<Int> {
    val visible = visibleItemIndices.filter { it in blocks.indices }
    val after = ((visible.lastOrNull() ?: -1) + 1 until blocks.size).toList()
    val before = ((visible.firstOrNull() ?: 0) - 1 downTo 0).toList()
    return visible + if (goingForward) after + before else before + after
}

/**
 * Lays out a paragraph's or heading's text at [widthPx] with [workerMeasurer], keyed by the block's
 * selection key; other blocks have nothing to prepare here.
 */
@Suppress("UNUSED_PARAMETER")
internal fun precomputeMarkdownBlockEntries(
    block: MarkdownBlock,
    style: MarkdownStyle,
    inlineSlots: MarkdownInlineSlots?,
    mathRuntime: MarkdownMathRuntime?,
    density: Density,
    widthPx: Float,
    fullWidthPx: Float,
    workerMeasurer: ParagraphMeasurer,
): MarkdownPrecomputedEntries {
    val (text, textStyle) = when (block) {
        is MarkdownParagraph -> block.text to style.body
        is MarkdownHeading -> block.text to style.heading(block.level)
        else -> return MarkdownPrecomputedEntries(emptyList(), emptyList())
    }
    val layout = workerMeasurer.measure(
        text = text.text,
        constraints = LayoutConstraints(widthPx),
        textStyle = CoreTextStyle(fontSize = with(density) { textStyle.fontSize.toPx() }),
        paragraphStyle = ParagraphStyle(),
    )
    return MarkdownPrecomputedEntries(
        layouts = listOf(markdownSelectionKey(block.metadata.key) to MarkdownPrecomputedLayout(layout, emptyMap())),
        tableWidths = emptyList(),
    )
}
