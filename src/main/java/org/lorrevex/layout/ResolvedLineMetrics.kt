package org.lorrevex.layout

/**
 * Baseline, height and extra leading of one line box.
 */
data class ResolvedLineMetrics(
    val baseline: Float,
    val height: Float,
    val extraLeading: Float = 0f,
)
