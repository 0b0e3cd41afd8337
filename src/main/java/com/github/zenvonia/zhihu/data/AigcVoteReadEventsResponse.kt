/*
 * Serializable model holding credit, progress and cap integers, plus counts of accepted and
 * rejected events read from snake_case keys.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AigcVoteReadEventsResponse(
    val credit: Int,
    val progress: Int,
    val cap: Int,
    @SerialName("accepted_events")
    val acceptedEvents: Int,
    @SerialName("rejected_events")
    val rejectedEvents: Int,
)
