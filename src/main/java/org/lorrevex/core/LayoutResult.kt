/*
 * Pairs a layout's input with its size, clusters, glyph runs, lines and debug info.
 */
package org.lorrevex.core

data class LayoutResult(
    val input: LayoutInput,
    val size: Size,
    val clusters: List<Cluster>,
    val glyphRuns: List<GlyphRun>,
    val lines: List<LineBox>,
    val debug: LayoutDebugInfo = LayoutDebugInfo(),
)
