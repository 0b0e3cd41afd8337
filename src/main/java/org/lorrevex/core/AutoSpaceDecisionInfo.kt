/*
 * Records one auto-space decision: which cluster side and boundary role were adjusted, in what
 * mode, over how many characters, and by how much.
 */
package org.lorrevex.core

data class AutoSpaceDecisionInfo(
    val clusterRange: TextRange,
    val side: String,
    val boundaryRole: String,
    val mode: String,
    val charactersAffected: Int,
    val reductionPerChar: Float,
    val totalReduction: Float,
    val reason: String,
)
