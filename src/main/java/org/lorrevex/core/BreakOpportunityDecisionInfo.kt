/*
 * Lists the offsets where a text range may break, with a reason and an optional tier.
 */
package org.lorrevex.core

data class BreakOpportunityDecisionInfo(
    val range: TextRange,
    val sourceText: String,
    val breakOffsets: List<Int>,
    val reason: String,
    val tier: String? = null,
)
