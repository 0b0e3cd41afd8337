package org.lorrevex.core

/**
 * Preferred stretch of an inline object: its natural width and the wider
 * target width it may grow to. The natural width must be finite and
 * non-negative, and the target must be finite and exceed the natural width.
 */
public data class InlineObjectPreferredStretch(
    val kind: InlineObjectPreferredStretchKind,
    public val naturalWidth: Float,
    val targetWidth: Float,
) {
    init {
        require(naturalWidth.isFinite() && naturalWidth >= 0f) {
            "Inline-object preferred stretch natural width must be finite and non-negative"
        }
        // Strictly greater, so a target equal to the natural width is rejected.
        require(targetWidth.isFinite() && targetWidth > naturalWidth) {
            "Inline-object preferred stretch target must be finite and exceed its natural width"
        }
    }

    /**
     * Always positive by the init checks: natural 10 and target 14 give a capacity of 4.
     */
    val capacity: Float get() = targetWidth - naturalWidth
}
