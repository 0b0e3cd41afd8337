package org.lorrevex.core

/** Audit facts for the normalized line heights emitted for one composed paragraph. */
public data class InlineObjectLineHeightDecisionInfo(
    val baseLineHeight: Float,
    val baseFaceAscent: Float,
    val baseFaceDescent: Float,
    val availableInterlineSpace: Float,
    val minimumClearance: Float,
    val lineAscents: List<Float>,
    val lineDescents: List<Float>,
    val lineExtras: List<Float>,
    val boundaryShiftsAfter: List<Float>,
    val trailingExtra: Float,
    val expandedLineIndices: List<Int>,
    val reason: String,
)
