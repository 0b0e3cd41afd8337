/*
 * Records one inline object's layout facts: its text range, advance, ascent and descent, and its
 * cluster and line indices, plus matching leading and trailing groups of stretch, shrink, break
 * and line-end settings.
 */
package org.lorrevex.core

/**
 * Each leading field has a trailing twin. The defaults mean no stretch, zero capacities, no break
 * prevention and no discardable advance. Being a data class, it gets value equality and copy().
 */
data class InlineObjectDecisionInfo(
    val range: TextRange,
    val advance: Float,
    val ascent: Float,
    val descent: Float,
    val clusterIndex: Int,
    val lineIndex: Int,
    val leadingUniformStretch: Boolean = false,
    val leadingPreferredStretchKind: String? = null,
    val leadingPreferredStretchNaturalWidth: Float = 0f,
    val leadingPreferredStretchTargetWidth: Float = 0f,
    val leadingPreferredStretchCapacity: Float = 0f,
    val leadingPreventsLineBreak: Boolean = false,
    val leadingShrinkCapacity: Float = 0f,
    val leadingLineEndDiscardableAdvance: Float = 0f,
    val trailingUniformStretch: Boolean = false,
    val trailingPreferredStretchKind: String? = null,
    val trailingPreferredStretchNaturalWidth: Float = 0f,
    val trailingPreferredStretchTargetWidth: Float = 0f,
    val trailingPreferredStretchCapacity: Float = 0f,
    val trailingPreventsLineBreak: Boolean = false,
    val trailingShrinkCapacity: Float = 0f,
    val trailingLineEndDiscardableAdvance: Float = 0f,
    val reason: String = "MeasurableOpaqueInlineObject",
)
