/*
 * Pairs a span index with the custom inline presentation chosen for it.
 */
package org.lorrevex.markdown.compose

internal data class CustomPresentation(
    val spanIndex: Int,
    val presentation: MarkdownCustomInlinePresentation,
)
