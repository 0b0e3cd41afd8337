package com.github.zenvonia.zhihu.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One read answer or article reported for credit, with the evidence that it was read. */
@Serializable
data class AigcVoteReadEventRequest(
    @SerialName("content_type")
    val contentType: String,
    @SerialName("content_id")
    val contentId: String,
    val evidence: AigcVoteFlagEvidenceRequest,
)
