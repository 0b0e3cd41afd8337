/*
 * Records an inline content substitution: its span index, text range, identifier and content.
 */
package org.lorrevex.markdown.compose

import org.lorrevex.markdown.MarkdownTextRange

internal data class InlineReplacement(
    val spanIndex: Int,
    val range: MarkdownTextRange,
    val id: String,
    val content: MarkdownInlineContent,
)
