package org.lorrevex.layout

/**
 * One place where a cluster's advance may be reduced.
 */
data class ShrinkOpportunity(
    /** Cluster whose advance may be reduced. */
    val clusterIndex: Int,
    val tier: Int,
    /** Maximum amount the channel may remove. */
    val capacity: Float,
    val channel: ShrinkChannel,
    val lineEndOnly: Boolean = false,
)
