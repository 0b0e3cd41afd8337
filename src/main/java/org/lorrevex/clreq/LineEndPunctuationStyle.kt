package org.lorrevex.clreq

/**
 * Describes whether line-end punctuation is forced to half width or may stay full width.
 */
enum class LineEndPunctuationStyle {
    /**
     * ForceHalfWidth narrows line-end marks, and AllowFullWidth keeps their default width.
     */
    ForceHalfWidth,
    AllowFullWidth,
}
