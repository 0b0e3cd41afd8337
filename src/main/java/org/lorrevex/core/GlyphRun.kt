/*
 * Glyphs shaped with one font key over a range, with run advance and feature tags.
 */
package org.lorrevex.core

data class GlyphRun(
    val range: TextRange,
    val fontKey: String,
    val glyphs: List<Glyph>,
    val advance: Float,
    val openTypeFeatures: List<String> = emptyList(),
)
