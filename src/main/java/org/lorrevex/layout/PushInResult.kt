package org.lorrevex.layout

/**
 * Push-In result: the previous and current lines with the chosen repair candidate.
 */
data class PushInResult(
    val previous: LineCandidate,
    val current: LineCandidate?,
    val candidate: RepairCandidate,
)
