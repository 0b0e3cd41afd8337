package org.lorrevex.layout

import org.lorrevex.core.Glyph

/** Measured geometry of one ruby annotation. */
internal data class RubyFontGeometry(
    val width: Float,
    val ascent: Float,
    val descent: Float,
    val requiredExtent: Float,
    val glyphs: List<Glyph>,
)
