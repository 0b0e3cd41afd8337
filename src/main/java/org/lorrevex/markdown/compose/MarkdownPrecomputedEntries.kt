package org.lorrevex.markdown.compose

/**
 * Precomputed layout and table-width cache entries.
 */
data class MarkdownPrecomputedEntries(
    val layouts: List<Pair<Any, MarkdownPrecomputedLayout>>,
    val tableWidths: List<Pair<Any, MarkdownPrecomputedTableWidths>>,
)
