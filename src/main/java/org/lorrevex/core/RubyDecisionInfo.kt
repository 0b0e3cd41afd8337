/*
 * Holds where and how one ruby annotation over a base text range is drawn: line, center, baseline,
 * font metrics and glyphs.
 */
package org.lorrevex.core

/**
 * Ascent, descent, width, fonts, weight, locale and glyphs have defaults; the other fields must be
 * given.
 */
data class RubyDecisionInfo(
    val baseRange: TextRange,
    val text: String,
    val lineIndex: Int,
    val centerX: Float,
    val baselineY: Float,
    val fontSize: Float,
    val ascent: Float = 0f,
    val descent: Float = 0f,
    val width: Float = 0f,
    val overhang: Float,
    val fontFamilies: List<String> = emptyList(),
    val fontWeight: Int = 400,
    val locale: String = "zh-Hans",
    val glyphs: List<Glyph> = emptyList(),
)
