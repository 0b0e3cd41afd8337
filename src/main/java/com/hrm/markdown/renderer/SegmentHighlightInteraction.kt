/*
 * Adds tap handling for segment highlights and markdown links to a text modifier, but only when
 * there is something to tap. The highlight map it uses comes from walking a node tree and keying
 * each SegmentHighlight by its interactionKey.
 */
package com.hrm.markdown.renderer

import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.SegmentHighlight

internal fun Modifier.markdownInlineTaps(
    annotated: AnnotatedString,
    highlights: Map<String, SegmentHighlight>,
    textLayoutResult: () -> TextLayoutResult?,
    onHighlightClick: ((SegmentHighlight) -> Unit)?,
    onLinkClick: ((String) -> Unit)?,
): Modifier {
    val hasHighlightClicks = onHighlightClick != null && highlights.isNotEmpty()
    // Links count only when a callback exists and at least one "markdown-link" annotation spans
    // part of the text.
    val hasLinks = onLinkClick != null &&
        annotated.hasStringAnnotations("markdown-link", 0, annotated.length)
    // Returns the modifier unchanged when neither handler could fire.
    if (!hasHighlightClicks && !hasLinks) return this
    return this then MarkdownInlineTapElement(
        annotated = annotated,
        highlights = highlights,
        textLayoutResult = textLayoutResult,
        onHighlightClick = onHighlightClick,
        onLinkClick = onLinkClick,
    )
}

internal fun Node.segmentHighlightsByKey(): Map<String, SegmentHighlight> {
    return when (this) {
        is SegmentHighlight -> mapOf(interactionKey to this)
        is ContainerNode -> children
            .flatMap { it.segmentHighlightsByKey().values }
            .associateBy { it.interactionKey }
        else -> emptyMap()
    }
}
