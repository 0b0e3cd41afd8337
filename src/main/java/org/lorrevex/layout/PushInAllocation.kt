package org.lorrevex.layout

/**
 * Shrink allocated to one cluster, with its available capacity and shrink channel.
 */
data class PushInAllocation(
    val clusterIndex: Int,
    val shrink: Float,
    val availableCapacity: Float,
    val channel: ShrinkChannel = ShrinkChannel.TrailingGlue,
)
