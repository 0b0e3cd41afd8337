/*
 * Tells fractions drawn with a bar apart from ruleless ones.
 */
package org.lorrevex.math.core

enum class FractionKind {
    Barred,
    Ruleless,
}
