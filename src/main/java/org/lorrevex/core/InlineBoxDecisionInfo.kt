/*
 * Holds one inline box's range, inline start and end, spacing as text, first and last cluster
 * indices, and a default reason.
 */
package org.lorrevex.core

data class InlineBoxDecisionInfo(
    val range: TextRange,
    val inlineStart: Float,
    val inlineEnd: Float,
    val outerSpacing: String,
    val firstClusterIndex: Int,
    val lastClusterIndex: Int,
    val reason: String = "InlineBoxBoundaryAdvance",
)
