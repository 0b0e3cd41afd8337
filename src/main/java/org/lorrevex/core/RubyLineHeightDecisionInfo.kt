/*
 * Records a ruby line-height decision: mode, measured heights, per-line extras, expanded line
 * indices and a reason.
 */
package org.lorrevex.core

data class RubyLineHeightDecisionInfo(
    val mode: String,
    val baseLineHeight: Float,
    val baseFaceHeight: Float,
    val rubyExtent: Float,
    val availableInterlineSpace: Float,
    val maxExtra: Float,
    val lineExtras: List<Float>,
    val expandedLineIndices: List<Int>,
    val reason: String,
)
