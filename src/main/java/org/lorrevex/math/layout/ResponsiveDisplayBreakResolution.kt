package org.lorrevex.math.layout

import org.lorrevex.math.core.MathBrokenLayout

/**
 * Multiline break result together with the continuation indentation
 * candidates and the indent finally applied.
 */
data class ResponsiveDisplayBreakResolution(
    val layout: MathBrokenLayout,
    /** Fence-nesting depth carried into each continuation row. */
    val continuationFenceDepths: List<Int>,
    /** Selected continuation indent tier. */
    val indentTier: ResponsiveContinuationIndentTier,
    val requestedSemanticIndentPx: Float,
    val defaultIndentPx: Float,
    val maximumCommonFeasibleIndentPx: Float,
    /** Indent used for the accepted layout. */
    val resolvedIndentPx: Float
)
