/*
 * Tells whether a placed Bopomofo piece is a symbol, tone or neutral.
 */
package org.lorrevex.core

enum class BopomofoGlyphRole {
    Symbol,
    Tone,
    Neutral,
}
