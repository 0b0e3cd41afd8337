package org.lorrevex.markdown.compose

import androidx.compose.ui.text.SpanStyle

/**
 * Visual presentation strategy for a custom inline node: span style, optional
 * decoration, click handler and accessibility label.
 */
data class MarkdownCustomInlinePresentation(
    val style: SpanStyle = SpanStyle(),
    val decoration: MarkdownInlineDecoration? = null,
    val onClick: ((String) -> Unit)? = null,
    val accessibilityLabel: ((String) -> String)? = null,
)
