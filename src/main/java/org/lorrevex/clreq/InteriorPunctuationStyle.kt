/*
 * Kaiming makes forcedHalfWidth halve opening, closing and non-final pause marks; FullWidth does
 * not.
 */
package org.lorrevex.clreq

enum class InteriorPunctuationStyle {
    FullWidth,
    Kaiming,
}
