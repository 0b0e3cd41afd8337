package org.lorrevex.markdown.compose

import androidx.compose.ui.unit.Density
import org.lorrevex.compose.ParagraphMeasurer
import org.lorrevex.markdown.MarkdownBlock

/** Precomputes one block's entries. */
internal suspend fun precomputeEntries(
    block: MarkdownBlock,
    style: MarkdownStyle,
    inlineSlots: MarkdownInlineSlots?,
    mathRuntime: MarkdownMathRuntime?,
    density: Density,
    widthPx: Float,
    fullWidthPx: Float,
    workerMeasurer: ParagraphMeasurer,
): MarkdownPrecomputedEntries =
    precomputeMarkdownBlockEntries(
        block = block,
        style = style,
        inlineSlots = inlineSlots,
        mathRuntime = mathRuntime,
        density = density,
        widthPx = widthPx,
        fullWidthPx = fullWidthPx,
        workerMeasurer = workerMeasurer,
    )
