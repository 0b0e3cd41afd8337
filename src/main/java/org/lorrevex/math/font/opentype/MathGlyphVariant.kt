/*
 * Pairs a glyph id with its advance measurement in UnitsPerEm.
 */
package org.lorrevex.math.font.opentype

data class MathGlyphVariant(
    val glyphId: GlyphId,
    val advanceMeasurement: UnitsPerEm,
)
