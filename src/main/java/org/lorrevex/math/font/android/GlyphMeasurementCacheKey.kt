/*
 * Value key that pairs a glyph id with an integer size field.
 */
package org.lorrevex.math.font.android

private data class GlyphMeasurementCacheKey(
    val glyphId: UShort,
    val fontSizeBits: Int,
)
