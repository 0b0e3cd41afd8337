package org.lorrevex.layout

/**
 * A code point and its UTF-16 offset in the text.
 */
private data class SignificantCodePoint(val offset: Int, val codePoint: Int)
