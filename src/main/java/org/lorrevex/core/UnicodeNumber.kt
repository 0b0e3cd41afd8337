/*
 * Tests whether a code point is in UnicodeNumberData, accepting only Unicode scalar values.
 */
package org.lorrevex.core

internal object UnicodeNumber {
    fun contains(codePoint: Int): Boolean {
        // Out-of-range values and surrogates such as 0xD800 throw IllegalArgumentException before
        // any lookup.
        require(codePoint in 0..0x10ffff) { "Not a Unicode scalar value: $codePoint" }
        require(codePoint !in 0xd800..0xdfff) { "Surrogate is not a Unicode scalar value: $codePoint" }
        return UnicodeNumberData.contains(codePoint)
    }
}
