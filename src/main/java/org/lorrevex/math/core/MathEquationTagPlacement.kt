/*
 * Names three placements for an equation tag relative to its equation.
 */
package org.lorrevex.math.core

enum class MathEquationTagPlacement {
    SameLineRight,
    ShiftedBelowRight,
    CenteredBesideMultiline,
}
