/*
 * Immutable record of a line's cluster range, its allocations, its starting and unfilled deficits,
 * and an optional fallback reason.
 */
package org.lorrevex.layout

import kotlin.ranges.IntRange

internal data class JustificationPlan(
    val lineClusterRange: IntRange,
    val allocations: List<JustificationAllocation>,
    val deficitBefore: Float,
    val unfilledDeficit: Float,
    val fallbackReason: String? = null,
)
