/*
 * Names the math letter styles used by alphabet declarations and decoded scalars.
 */
package org.lorrevex.math.core

enum class MathAlphabet {
    MathNormal,
    Roman,
    Italic,
    Bold,
    BoldItalic,
    SansSerif,
    Script,
    Fraktur,
    DoubleStruck,
    Monospace,
}
