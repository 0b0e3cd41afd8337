/*
 * Holds a formula's measured width, height and alignment baseline.
 */
package org.lorrevex.math.compose

data class LorrevexMathPresentationMetrics(
    val width: Float,
    val height: Float,
    val alignmentBaseline: Float,
)
