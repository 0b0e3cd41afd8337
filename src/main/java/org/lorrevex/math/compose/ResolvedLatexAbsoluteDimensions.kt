/*
 * Groups five pixel values used for cancel marks, framed boxes and array rules.
 */
package org.lorrevex.math.compose

internal data class ResolvedLatexAbsoluteDimensions(
    val cancelPicturePointPx: Float,
    val fboxSeparationPx: Float,
    val fboxRuleThicknessPx: Float,
    val arrayRuleThicknessPx: Float,
    val cancelLineThicknessPx: Float
)
