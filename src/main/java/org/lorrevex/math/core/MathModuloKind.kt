/*
 * Three modulo variants; only Binary changes MathModulo's atom class.
 */
package org.lorrevex.math.core

public enum class MathModuloKind {
    Binary,
    Plain,
    Parenthesized,
}
