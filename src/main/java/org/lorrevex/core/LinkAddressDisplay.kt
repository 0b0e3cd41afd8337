package org.lorrevex.core

/**
 * Whether [display] is simply the visible address text of [target]: the same
 * text, or the text prefixed with `https://`, `http://` or `mailto:`.
 */
public object LinkAddressDisplay {
    public fun displaysAddress(display: String, target: String): Boolean {
        // Empty never matches, even when both strings are empty.
        if (display.isEmpty() || target.isEmpty()) return false
        if (display == target) return true
        // Matching is case-sensitive, and any other scheme or a trailing slash fails.
        return target == "https://$display" ||
            target == "http://$display" ||
            target == "mailto:$display"
    }
}
