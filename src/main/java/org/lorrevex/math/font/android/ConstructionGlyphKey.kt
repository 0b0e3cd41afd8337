package org.lorrevex.math.font.android

/** One glyph of a cached construction path: its id and offset along the construction. */
internal data class ConstructionGlyphKey(val glyphId: UShort, val offset: Float)
