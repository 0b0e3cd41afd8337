package org.lorrevex.core

/**
 * Representation-independent semantic role for a rich-text span.
 */
sealed interface RichTextRole {

    /** Link whose target is kept as document data. */
    data class Link(
        val target: String,
    ) : RichTextRole

    /** Inline code substring. */
    data object InlineCode : RichTextRole

    /** Non-code technical inline substring. */
    data object TechnicalInline : RichTextRole

    /** Background treatment. */
    data object Background : RichTextRole

    /** Underlined visual treatment attached to the covered range. */
    data object Underline : RichTextRole

    /** Strike-through visual treatment attached to the covered range. */
    data object LineThrough : RichTextRole
}
