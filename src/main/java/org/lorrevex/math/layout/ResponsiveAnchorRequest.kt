package org.lorrevex.math.layout

import org.lorrevex.math.core.MathContinuationAlignment

/**
 * Alignment anchor requested for a continuation row: the alignment mode, the
 * anchor offset in pixels and the fragment the anchor belongs to.
 */
private data class ResponsiveAnchorRequest(
    val alignment: MathContinuationAlignment,
    val anchorPx: Float,
    val anchorFragmentIndex: Int
)
