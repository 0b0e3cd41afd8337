package org.lorrevex.markdown.compose

/**
 * One table block's resolved widths and the available pixel width they were
 * derived from.
 */
data class MarkdownPrecomputedTableWidths(
    val availableWidthPx: Float,
    val resolution: MarkdownTableWidthResolution,
)
