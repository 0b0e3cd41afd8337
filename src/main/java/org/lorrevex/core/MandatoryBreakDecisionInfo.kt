/*
 * Records a mandatory break: its range and source text, the cluster index it comes after, and a
 * reason.
 */
package org.lorrevex.core

public data class MandatoryBreakDecisionInfo(
    val range: TextRange,
    val sourceText: String,
    val breakAfterClusterIndex: Int,
    val reason: String,
)
