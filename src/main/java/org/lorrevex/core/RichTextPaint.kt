package org.lorrevex.core

/**
 * Abstract visual treatment attached to a semantic rich-text role.
 *
 * [argb] is an optional 0xAARRGGBB color value.
 */
data class RichTextPaint(
    val argb: Int? = null,
    val linePattern: RichTextLinePattern = RichTextLinePattern.Solid,
    val background: RichTextBackgroundPaint = RichTextBackgroundPaint(),
    val adjacentSameStyleClearance: Float = 0f,
) {
    /**
     * Zero clearance is allowed. Negative, NaN or infinite values throw IllegalArgumentException.
     */
    init {
        require(
            adjacentSameStyleClearance.isFinite() && adjacentSameStyleClearance >= 0f,
        )
    }
}
