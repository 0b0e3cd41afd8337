package org.lorrevex.math.layout

import org.lorrevex.math.core.MathMode
import org.lorrevex.math.core.MathStyle

/**
 * Immutable layout settings. Building one throws IllegalArgumentException when a supplied value is
 * out of range, so every instance has passed the checks below, and copy() runs them again.
 */
data class MathLayoutOptions(
    val mode: MathMode = MathMode.Inline,
    val fontSizePx: Float = 24f,
    val initialStyle: MathStyle? = null,
    val nullDelimiterSpacePx: Float? = null,
    val scriptSpacePx: Float? = null,
    val delimiterFactor: Int = 901,
    val delimiterShortfallPx: Float? = null,
    val textLocale: String? = null,
    val arrayColumnSeparationPx: Float? = null,
    val fboxSeparationPx: Float? = null,
    val fboxRuleThicknessPx: Float? = null,
    val arrayRuleThicknessPx: Float? = null,
    val cancelLineThicknessPx: Float? = null,
    val displayWidthPx: Float? = null,
    val softWrapDisplay: Boolean = false,
    val cancelPicturePointPx: Float? = null,
) {
    /**
     * A nullable value is checked only when it is set, so null always passes. NaN and infinity
     * fail isFinite(), so a value such as 0f/0f is rejected.
     */
    init {
        require(fontSizePx.isFinite() && fontSizePx > 0f) { "math font size must be finite and positive" }
        // Spacing and thickness values may be zero: 0f is accepted, but -1f throws.
        nullDelimiterSpacePx?.let {
            require(it.isFinite() && it >= 0f) { "null delimiter space must be finite and non-negative" }
        }
        scriptSpacePx?.let {
            require(it.isFinite() && it >= 0f) { "script space must be finite and non-negative" }
        }
        // Only the sign is checked, so any positive Int, including 1, is accepted.
        require(delimiterFactor > 0) { "delimiter factor must be positive" }
        delimiterShortfallPx?.let {
            require(it.isFinite() && it >= 0f) { "delimiter shortfall must be finite and non-negative" }
        }
        arrayColumnSeparationPx?.let {
            require(it.isFinite() && it >= 0f) { "array column separation must be finite and non-negative" }
        }
        fboxSeparationPx?.let {
            require(it.isFinite() && it >= 0f) { "fbox separation must be finite and non-negative" }
        }
        fboxRuleThicknessPx?.let {
            require(it.isFinite() && it >= 0f) { "fbox rule thickness must be finite and non-negative" }
        }
        arrayRuleThicknessPx?.let {
            require(it.isFinite() && it >= 0f) { "array rule thickness must be finite and non-negative" }
        }
        cancelLineThicknessPx?.let {
            require(it.isFinite() && it >= 0f) { "cancel line thickness must be finite and non-negative" }
        }
        // Unlike the spacing values above, the display width and the cancel picture point must be
        // strictly positive, so 0f throws here.
        displayWidthPx?.let {
            require(it.isFinite() && it > 0f) { "display width must be finite and positive" }
        }
        cancelPicturePointPx?.let {
            require(it.isFinite() && it > 0f) { "cancel picture point size must be finite and positive" }
        }
    }
}
