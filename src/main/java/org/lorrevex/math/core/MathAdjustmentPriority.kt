/*
 * Gives each adjustment kind an integer order; None's Int.MAX_VALUE exceeds every other order.
 */
package org.lorrevex.math.core

enum class MathAdjustmentPriority(val order: Int) {
    Punctuation(0),
    Relation(1),
    BinaryOperator(2),
    Other(3),
    None(Int.MAX_VALUE),
}
