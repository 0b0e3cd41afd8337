package org.lorrevex.clreq

/** 标点字形替换记录。 */
internal data class CjkPunctuationGlyphSubstitution(
    val sourceText: String,
    val displayText: String,
    val reason: String,
)
