/*
 * Pairs a tag's box and source range with its position and placement.
 */
package org.lorrevex.math.core

data class MathEquationTagReplay(
    val box: MathBox,
    val sourceRange: SourceRange,
    val logicalX: Float,
    val baselineY: Float,
    val placement: MathEquationTagPlacement,
)
