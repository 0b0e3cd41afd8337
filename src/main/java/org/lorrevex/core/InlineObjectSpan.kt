/*
 * Holds an inline object's text range, advance, ascent and descent, with both boundary adjustments
 * defaulting to fixed.
 */
package org.lorrevex.core

data class InlineObjectSpan(
    val range: TextRange,
    val advance: Float,
    val ascent: Float,
    val descent: Float,
    val leadingBoundary: InlineObjectBoundaryAdjustment = InlineObjectBoundaryAdjustment.fixed,
    val trailingBoundary: InlineObjectBoundaryAdjustment = InlineObjectBoundaryAdjustment.fixed,
)
