/*
 * Serializable request body that sends a list of read events together with a client_id, one batch
 * per request.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AigcVoteReadEventsRequest(
    @SerialName("client_id")
    val clientId: String,
    val events: List<AigcVoteReadEventRequest>,
)
