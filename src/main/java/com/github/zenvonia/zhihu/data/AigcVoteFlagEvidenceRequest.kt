package com.github.zenvonia.zhihu.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How long and how far one item was read, as AigcVoteReadEvidence measured it. */
@Serializable
data class AigcVoteFlagEvidenceRequest(
    @SerialName("foreground_duration_ms")
    val foregroundDurationMs: Long,
    @SerialName("max_scroll_ratio")
    val maxScrollRatio: Double,
    @SerialName("opened_at")
    val openedAtEpochSeconds: Long,
)
