/*
 * Bundles a list of glyph variants with an assembly that may be null.
 */
package org.lorrevex.math.font.opentype

data class MathGlyphConstruction(
    val variants: List<MathGlyphVariant>,
    val assembly: MathGlyphAssembly?,
)
