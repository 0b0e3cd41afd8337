package com.github.zenvonia.zhihu.markdown

import com.fleeksoft.ksoup.Ksoup
import com.fleeksoft.ksoup.nodes.Element
import com.fleeksoft.ksoup.nodes.TextNode
import com.github.zenvonia.zhihu.data.SegmentInfoParagraph

/**
 * [html] with every commented segment of [paragraphs] (matched to `<p data-pid>`) wrapped in a
 * `<span data-segment-id …>` that htmlToMdAst turns into a tappable segment highlight opening the
 * segment's comments on the answer or article [contentType]/[contentId].
 */
fun markCommentSegments(html: String, contentType: String, contentId: String, paragraphs: List<SegmentInfoParagraph>): String {
    if (paragraphs.isEmpty()) return html
    val body = Ksoup.parseBodyFragment(html).body()
    for (paragraph in paragraphs) {
        val element = body.selectFirst("p[data-pid=${paragraph.pid}]") ?: continue
        // From the last mark back, so the split text before a mark keeps its offsets.
        for (mark in paragraph.marks.sortedByDescending { it.startOffset }) {
            val span = "<span data-segment-id=\"${mark.segmentId}\" data-paragraph-id=\"${paragraph.pid}\" " +
                "data-content-id=\"$contentId\" data-content-type=\"$contentType\" " +
                "data-start-offset=\"${mark.startOffset}\" data-end-offset=\"${mark.endOffset}\"></span>"
            var offset = 0
            for (node in textNodesOf(element)) {
                val length = node.getWholeText().length
                val start = (mark.startOffset - offset).coerceAtLeast(0)
                val end = (mark.endOffset - offset).coerceAtMost(length)
                offset += length
                if (start >= end) continue
                if (end < length) node.splitText(end)
                (if (start > 0) node.splitText(start) else node).wrap(span)
            }
        }
    }
    return body.html()
}

/** The text nodes under [element], in reading order. */
private fun textNodesOf(element: Element): List<TextNode> =
    element.childNodes().flatMap { child ->
        when (child) {
            is TextNode -> listOf(child)
            is Element -> textNodesOf(child)
            else -> emptyList()
        }
    }
