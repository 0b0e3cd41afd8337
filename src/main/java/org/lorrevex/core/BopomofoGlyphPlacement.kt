/*
 * Places one Bopomofo piece in a box; by default it draws from left, its baseline is top + height
 * (top 10, height 12 gives 22), and font size equals height.
 */
package org.lorrevex.core

data class BopomofoGlyphPlacement(
    val text: String,
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val role: BopomofoGlyphRole,
    val glyphs: List<Glyph> = emptyList(),
    val drawX: Float = left,
    val baselineY: Float = top + height,
    val fontSize: Float = height,
)
