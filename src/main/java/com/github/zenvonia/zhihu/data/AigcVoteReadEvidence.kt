package com.github.zenvonia.zhihu.data

/**
 * Credit also needs openedAtEpochSeconds above zero; 20 s at 0.3 scroll still fails at 0.
 */
data class AigcVoteReadEvidence(
    val foregroundDurationMs: Long,
    val maxScrollRatio: Double,
    val openedAtEpochSeconds: Long,
) {
    // At least 15 s in the foreground and a quarter of the content scrolled.
    val isEligibleForCredit: Boolean
        get() = foregroundDurationMs >= 15_000 &&
            maxScrollRatio >= 0.25 &&
            openedAtEpochSeconds > 0

    /**
     * Copies all three fields unchanged and does not check isEligibleForCredit.
     */
    fun toFlagEvidence(): AigcVoteFlagEvidenceRequest {
        return AigcVoteFlagEvidenceRequest(
            foregroundDurationMs = foregroundDurationMs,
            maxScrollRatio = maxScrollRatio,
            openedAtEpochSeconds = openedAtEpochSeconds,
        )
    }
}
