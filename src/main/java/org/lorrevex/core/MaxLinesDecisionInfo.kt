/*
 * Pairs the count of laid-out lines with the visible count; the reason defaults to
 * MaxLinesLineTruncation.
 */
package org.lorrevex.core

public data class MaxLinesDecisionInfo(
    val laidOutLines: Int,
    val visibleLines: Int,
    val reason: String = "MaxLinesLineTruncation",
)
