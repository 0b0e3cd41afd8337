/*
 * Holds the per-column widths and total width chosen for a table.
 */
package org.lorrevex.markdown.compose

data class MarkdownTableWidthResolution(
    val columnWidths: List<Float>,
    val tableWidth: Float,
)
