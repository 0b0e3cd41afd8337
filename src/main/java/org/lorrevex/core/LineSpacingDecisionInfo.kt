/*
 * Records a line's natural, requested and resolved heights, its spacing floor, and whether that
 * floor was applied.
 */
package org.lorrevex.core

public data class LineSpacingDecisionInfo(
    val naturalHeight: Float,
    val requestedLineHeight: Float?,
    val resolvedHeight: Float,
    val spacingFloor: Float,
    val floorApplied: Boolean,
    val reason: String,
)
