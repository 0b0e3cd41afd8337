package org.lorrevex.math.compose

/**
 * All values are pixels; the baseline is measured from the top edge.
 */
data class LorrevexMathPresentationMetrics(
    val widthPx: Float,
    val heightPx: Float,
    val baselineFromTopPx: Float,
)
