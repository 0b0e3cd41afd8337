/*
 * Holds the Bopomofo annotation for one base range on one line; font families default to empty,
 * weight 400 and locale zh-Hans.
 */
package org.lorrevex.core

data class BopomofoDecisionInfo(
    val baseRange: TextRange,
    val text: String,
    val lineIndex: Int,
    val placements: List<BopomofoGlyphPlacement>,
    val fontFamilies: List<String> = emptyList(),
    val fontWeight: Int = 400,
    val locale: String = "zh-Hans",
)
