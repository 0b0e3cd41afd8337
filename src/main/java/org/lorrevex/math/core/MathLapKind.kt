/*
 * Selects the side, left or right, for a MathLap node.
 */
package org.lorrevex.math.core

public enum class MathLapKind {
    Left,
    Right,
}
