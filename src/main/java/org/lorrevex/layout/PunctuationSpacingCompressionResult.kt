/*
 * Collects punctuation spacing adjustments, summing their reductions in double precision.
 */
package org.lorrevex.layout

data class PunctuationSpacingCompressionResult(
    val adjustments: List<PunctuationSpacingAdjustment>,
) {
    val totalReduction: Float = adjustments.sumOf { adjustment -> adjustment.reduction.toDouble() }.toFloat()
}
