/*
 * Counts the code points in a string for which the paint reports no glyph.
 */
package org.lorrevex.shaping.android

import android.text.TextPaint

private const val DEFAULT_LEGACY_PLATFORM_MEASUREMENT_CACHE_ENTRIES = 2_048

internal fun TextPaint.countMissingCodePoints(text: String): Int {
    var missing = 0
    var index = 0
    while (index < text.length) {
        val codePoint = text.codePointAt(index)
        if (!hasGlyph(String(Character.toChars(codePoint)))) {
            missing += 1
        }
        // Step two chars past a surrogate pair, so a code point such as U+1F600 is checked and
        // counted once.
        index += Character.charCount(codePoint)
    }
    return missing
}
