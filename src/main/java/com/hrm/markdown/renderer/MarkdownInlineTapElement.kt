/*
 * Adds tap handling to drawn annotated text as a Compose modifier node. The data-class element
 * carries the text, the highlights by key, a layout getter and the callbacks. On each tap the node
 * reads the current element and turns the touch point into a character offset.
 */
package com.hrm.markdown.renderer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.hrm.markdown.parser.ast.SegmentHighlight

/** The annotation tag that marks a segment highlight's range with its interaction key. */
internal const val SegmentHighlightAnnotationTag = "segment-highlight"

/**
 * Taps on text: a tap inside a [SegmentHighlightAnnotationTag] range goes to [onHighlightClick]
 * with that highlight, else a tap inside a "markdown-link" range goes to [onLinkClick] with the URL.
 */
internal data class MarkdownInlineTapElement(
    val annotated: AnnotatedString,
    val highlights: Map<String, SegmentHighlight>,
    val textLayoutResult: () -> TextLayoutResult?,
    val onHighlightClick: ((SegmentHighlight) -> Unit)?,
    val onLinkClick: ((String) -> Unit)?,
) : ModifierNodeElement<MarkdownInlineTapNode>() {
    override fun create(): MarkdownInlineTapNode = MarkdownInlineTapNode(this)

    /**
     * Swaps in the new element instead of restarting pointer input, so the running tap detector
     * reads the latest callbacks and layout.
     */
    override fun update(node: MarkdownInlineTapNode) {
        node.element = this
    }
}

internal class MarkdownInlineTapNode(var element: MarkdownInlineTapElement) : DelegatingNode() {
    init {
        delegate(
            SuspendingPointerInputModifierNode {
                detectTapGestures { position ->
                    val current = element
                    // A null layout drops the tap.
                    val layout = current.textLayoutResult() ?: return@detectTapGestures
                    val offset = layout.getOffsetForPosition(position)
                    // Only annotation keys found in highlights count. A highlight wins over a link
                    // at the same offset, but without a highlight handler the tap falls through to
                    // links.
                    val highlight = current.annotated
                        .getStringAnnotations(SegmentHighlightAnnotationTag, offset, offset)
                        .firstNotNullOfOrNull { current.highlights[it.item] }
                    if (highlight != null && current.onHighlightClick != null) {
                        current.onHighlightClick.invoke(highlight)
                        return@detectTapGestures
                    }
                    // Only the first link annotation at the offset is used.
                    current.annotated.getStringAnnotations("markdown-link", offset, offset)
                        .firstOrNull()
                        ?.let { current.onLinkClick?.invoke(it.item) }
                }
            },
        )
    }
}
