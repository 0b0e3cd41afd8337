/*
 * Text categories carried by font requests; only LatinText uses the Latin face.
 */
package org.lorrevex.font

enum class FontRole {
    CjkText,
    CjkPunctuation,
    LatinText,
    Symbol,
    Emoji,
    Unknown,
}
