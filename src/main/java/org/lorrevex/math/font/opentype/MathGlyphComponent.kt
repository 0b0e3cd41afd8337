/*
 * Holds one glyph id with a float offset; equality compares both.
 */
package org.lorrevex.math.font.opentype

data class MathGlyphComponent(
    val glyphId: GlyphId,
    val offset: Float,
)
