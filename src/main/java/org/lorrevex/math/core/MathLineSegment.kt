/*
 * Immutable straight segment from a start point to an end point, with a stroke thickness.
 */
package org.lorrevex.math.core

data class MathLineSegment(
    val startX: Float,
    val startY: Float,
    val endX: Float,
    val endY: Float,
    val thickness: Float
)
