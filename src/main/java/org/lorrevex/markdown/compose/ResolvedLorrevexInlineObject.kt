/*
 * Holds one inline object's content with its character span in the text, start inclusive and end
 * exclusive.
 */
package org.lorrevex.markdown.compose

internal data class ResolvedLorrevexInlineObject(
    val start: Int,
    val endExclusive: Int,
    val content: MarkdownInlineContent,
)
