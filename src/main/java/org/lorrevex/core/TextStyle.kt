/*
 * Describes how a text run is styled; the defaults are size 16f, weight 400, upright, no baseline
 * shift, zh-Hans locale and no inline attachment.
 */
package org.lorrevex.core

data class TextStyle(
    val fontFamilies: List<String> = emptyList(),
    val fontSize: Float = 16f,
    val locale: String = "zh-Hans",
    val fontWeight: Int = 400,
    val italic: Boolean = false,
    val baselineShift: Float = 0f,
    val inlineAttachment: InlineAttachment = InlineAttachment.None,
)
