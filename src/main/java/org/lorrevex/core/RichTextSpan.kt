package org.lorrevex.core

/**
 * One typed inline fact: a text [range] with its semantic [role] and [paint].
 */
data class RichTextSpan(
    val range: TextRange,
    val role: RichTextRole,
    val paint: RichTextPaint = RichTextPaint(),
)
