/*
 * Records one justification adjustment's cluster range, kind, priority, delta and reason.
 */
package org.lorrevex.core

data class JustificationAllocationInfo(
    val clusterRange: TextRange,
    val kind: String,
    val priority: Int,
    val delta: Float,
    val reason: String,
)
