package org.lorrevex.shaping.android

import android.text.TextPaint

private const val DEFAULT_LEGACY_PLATFORM_MEASUREMENT_CACHE_ENTRIES = 2_048

internal fun TextPaint.countMissingCodePoints(text: String): Int {
    var missing = 0
    var i = 0
    while (i < text.length) {
        val cp = text.codePointAt(i)
        val chars = Character.toChars(cp)
        if (!hasGlyph(String(chars))) {
            missing += 1
        }
        // Advance one or two chars, so a surrogate pair counts once as one code point.
        i += Character.charCount(cp)
    }
    return missing
}
