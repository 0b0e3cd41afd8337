/*
 * Holds one line-repair decision as an immutable value: its kind, reason code, offending range and
 * penalty; other fields default to null, zero or empty.
 */
package org.lorrevex.core

public data class LineRepairDecisionInfo(
    val kind: String,
    val reasonCode: String,
    val offenderRange: TextRange,
    val penalty: Int,
    val targetClusterIndex: Int? = null,
    val carriedClusterIndex: Int? = null,
    val shrink: Float = 0f,
    val availableCapacity: Float = 0f,
    val pushInAllocations: List<LineRepairAllocationInfo> = emptyList(),
)
