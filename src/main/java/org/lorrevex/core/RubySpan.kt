/*
 * Pairs ruby annotation text with a base text range; the locale defaults to zh-TW only for
 * Bopomofo.
 */
package org.lorrevex.core

data class RubySpan(
    val baseRange: TextRange,
    val text: String,
    val fontFamilies: List<String> = emptyList(),
    val kind: RubyKind = RubyKind.Pinyin,
    val locale: String? = if (kind == RubyKind.Bopomofo) "zh-TW" else null
)
