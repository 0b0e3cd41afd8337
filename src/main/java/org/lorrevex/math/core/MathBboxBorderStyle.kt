/*
 * Border style choices; MathBboxBorder stores one of these two values.
 */
package org.lorrevex.math.core

public enum class MathBboxBorderStyle {
    None,
    Solid,
}
