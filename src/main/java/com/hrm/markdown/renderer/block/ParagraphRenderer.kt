/*
 * Renders a Markdown paragraph node in Compose, choosing one of two paths by whether any direct
 * child is an Image. Image-free paragraphs become a single InlineFlowText whose layout result is
 * captured into state. That layout is read by a tap modifier and by a drawBehind pass, which draws
 * dashed underlines under segment-highlight annotations using per-line rectangles from
 * highlightedLineRects. Paragraphs with images are split by splitParagraphSegments into text runs
 * and image items, stacked in a Column. Each run gets its own annotated string, and each image
 * goes to the supplied image renderer or DefaultMarkdownImage. Cached values are keyed on the
 * paragraph, its contentHash, end line and child count, so they recompute whenever any of these
 * change.
 */
package com.hrm.markdown.renderer.block

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.hrm.codehigh.theme.LocalCodeTheme
import com.hrm.latex.renderer.LocalLatexRenderCache
import com.hrm.markdown.parser.ast.Image
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.parser.ast.Text
import com.hrm.markdown.renderer.DefaultMarkdownImage
import com.hrm.markdown.renderer.LocalCodeHighlightTheme
import com.hrm.markdown.renderer.LocalImageRenderer
import com.hrm.markdown.renderer.LocalMarkdownDirectiveRegistry
import com.hrm.markdown.renderer.LocalMarkdownTheme
import com.hrm.markdown.renderer.LocalOnFootnoteClick
import com.hrm.markdown.renderer.LocalOnLinkClick
import com.hrm.markdown.renderer.LocalOnSegmentHighlightClick
import com.hrm.markdown.renderer.MarkdownImageData
import com.hrm.markdown.renderer.SegmentHighlightAnnotationTag
import com.hrm.markdown.renderer.markdownInlineTaps
import com.hrm.markdown.renderer.segmentHighlightsByKey
import com.hrm.markdown.renderer.inline.InlineContentEntry
import com.hrm.markdown.renderer.inline.InlineFlowText
import com.hrm.markdown.renderer.inline.buildInlineAnnotatedString
import com.hrm.markdown.renderer.inline.inlineMathDimensionsKey
import com.hrm.markdown.renderer.inline.rememberInlineContent

/**
 * 段落渲染器
 *
 * 段落可能包含内联图片节点（图片在段落内部）。
 * 根据内容决定渲染策略：
 * - 纯文本段落：使用 [com.hrm.markdown.renderer.inline.InlineFlowText] 进行内联排版
 * - 含内联图片段落：拆分为 [MixedParagraphRenderer] 离散排版（图片为独立块级元素）
 */
@Composable
fun ParagraphRenderer(
    node: Paragraph,
    modifier: Modifier = Modifier,
) {
    // Only direct children are checked, so an Image nested deeper does not switch to the mixed
    // path. The extra keys make the check rerun when content changes even if the node compares
    // equal.
    val hasImage = remember(node, node.contentHash, node.lineRange.endLine, node.childCount()) {
        node.children.any { it is Image }
    }
    if (!hasImage) {
        SimpleParagraphRenderer(paragraph = node, modifier = modifier)
    } else {
        MixedParagraphRenderer(paragraph = node, modifier = modifier)
    }
}

/**
 * 纯文本段落渲染 —— 使用内联排版系统渲染
 *
 * 通过 [com.hrm.markdown.renderer.inline.InlineFlowText] 渲染段落，支持：
 * - 链接与划线片段的点击
 * - 划线片段的虚线下划线绘制
 * - 划线片段的无障碍自定义操作
 */
@Composable
private fun SimpleParagraphRenderer(
    paragraph: Paragraph,
    modifier: Modifier = Modifier,
) {
    val theme = LocalMarkdownTheme.current
    val onLinkClick = LocalOnLinkClick.current
    val inline = rememberInlineContent(
        parent = paragraph,
        onLinkClick = onLinkClick,
        baseStyle = theme.bodyStyle,
    )
    val onSegmentHighlightClick = LocalOnSegmentHighlightClick.current
    val segmentHighlights = remember(paragraph, paragraph.contentHash, paragraph.lineRange.endLine, paragraph.childCount()) {
        paragraph.segmentHighlightsByKey()
    }
    // Keyed on the annotated string, so a new text resets the layout to null. Taps and drawing
    // then skip until InlineFlowText reports a layout for the current text, instead of applying
    // offsets from an older layout.
    var textLayout by remember(inline.annotated) { mutableStateOf<TextLayoutResult?>(null) }
    val dashColor = MaterialTheme.colorScheme.outlineVariant
    // The layout is passed as a lambda, so the modifier reads the latest value at tap time rather
    // than the null present during the first composition.
    var tappedModifier = modifier.markdownInlineTaps(
        annotated = inline.annotated,
        highlights = segmentHighlights,
        textLayoutResult = { textLayout },
        onHighlightClick = onSegmentHighlightClick,
        onLinkClick = null,
    )
    if (segmentHighlights.isNotEmpty()) {
        tappedModifier = tappedModifier.drawBehind {
            val layout = textLayout ?: return@drawBehind
            // Sizes are converted from dp on every draw, so stroke and dashes scale with screen
            // density.
            val strokeWidth = 1.dp.toPx()
            val dashLength = 6.dp.toPx()
            val gapLength = 4.dp.toPx()

            // Every highlight annotation across the whole string is underlined, one dashed segment
            // per line it spans. Each segment sits 2dp above that line's bottom.
            inline.annotated.getStringAnnotations(SegmentHighlightAnnotationTag, 0, inline.annotated.length)
                .forEach { annotation ->
                    highlightedLineRects(layout, annotation.start, annotation.end).forEach { rect ->
                        val y = rect.bottom - 2.dp.toPx()
                        val path = Path().apply {
                            moveTo(rect.left, y)
                            lineTo(rect.right, y)
                        }
                        drawPath(
                            path = path,
                            color = dashColor,
                            style = Stroke(
                                width = strokeWidth,
                                cap = StrokeCap.Round,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength, gapLength)),
                            ),
                        )
                    }
                }
        }
    }
    // One accessibility action is added per highlight, and only when a click callback exists.
    // Without a callback the highlights are drawn but expose no action.
    val segmentActions = buildList {
        if (onSegmentHighlightClick != null) {
            segmentHighlights.values.forEach { highlight ->
                add(
                    CustomAccessibilityAction(
                        label = "打开划线片段：${highlight.text}",
                        action = {
                            onSegmentHighlightClick(highlight)
                            true
                        },
                    )
                )
            }
        }
    }
    if (segmentActions.isNotEmpty()) {
        tappedModifier = tappedModifier.semantics { customActions = segmentActions }
    }
    InlineFlowText(
        annotated = inline.annotated,
        inlineContents = inline.inlineContents,
        baseStyle = theme.bodyStyle,
        modifier = tappedModifier.fillMaxWidth(),
        onTextLayout = { textLayout = it },
    )
}

/**
 * 计算 [start, end) 区间在每一行上占据的矩形范围
 */
private fun highlightedLineRects(
    layout: TextLayoutResult,
    start: Int,
    end: Int,
): List<Rect> {
    // Offsets are clamped against the text the layout actually holds. For example, start 3 and end
    // 20 on a 10-character layout become [3, 10), and a start of 12 becomes [10, 10), which
    // returns empty.
    val textLength = layout.layoutInput.text.text.length
    if (start >= end || textLength == 0) return emptyList()
    val safeStart = start.coerceIn(0, textLength)
    val safeEnd = end.coerceIn(safeStart, textLength)
    if (safeStart >= safeEnd) return emptyList()

    val startLine = layout.getLineForOffset(safeStart)
    val endLine = layout.getLineForOffset((safeEnd - 1).coerceAtLeast(safeStart))
    // Each line is clipped to the range, and visibleEnd excludes trailing whitespace. The first
    // line starts at lineStart's position, the last ends at lineEnd's, and middle lines span from
    // line left to line right. An empty intersection yields a zero-width rectangle at x 0. min/max
    // keeps left <= right when positions run right-to-left.
    return (startLine..endLine).map { line ->
        val lineStart = maxOf(safeStart, layout.getLineStart(line))
        val lineEnd = minOf(safeEnd, layout.getLineEnd(line, visibleEnd = true))
        val left = if (lineStart >= lineEnd) {
            0f
        } else if (line == startLine) {
            layout.getHorizontalPosition(lineStart, true)
        } else {
            layout.getLineLeft(line)
        }
        val right = if (lineStart >= lineEnd) {
            left
        } else if (line == endLine) {
            layout.getHorizontalPosition(lineEnd, true)
        } else {
            layout.getLineRight(line)
        }
        Rect(
            left = minOf(left, right),
            top = layout.getLineTop(line),
            right = maxOf(left, right),
            bottom = layout.getLineBottom(line),
        )
    }
}

/**
 * 含内联图片段落的混合排版渲染
 *
 * 当段落包含图片子节点时，按顺序拆分为文本段和图片块，
 * 文本段使用 buildInlineAnnotatedString + InlineFlowText 渲染，
 * 图片块使用 LocalImageRenderer（未提供时使用 DefaultMarkdownImage）渲染，纵向排列。
 */
@Composable
private fun MixedParagraphRenderer(
    paragraph: Paragraph,
    modifier: Modifier = Modifier,
) {
    val theme = LocalMarkdownTheme.current
    val onLinkClick = LocalOnLinkClick.current
    val onFootnoteClick = LocalOnFootnoteClick.current
    val imageRenderer = LocalImageRenderer.current
    val directiveRegistry = LocalMarkdownDirectiveRegistry.current
    val latexRenderCache = LocalLatexRenderCache.current
    val density = LocalDensity.current
    // This value is passed as a remember key below, so text runs rebuild when it changes even if
    // the segment is unchanged.
    val latexSizeKey = inlineMathDimensionsKey(
        children = paragraph.children,
        cache = latexRenderCache,
        theme = theme,
        density = density,
    )
    val textMeasurer = rememberTextMeasurer()
    // Falls back to LocalCodeTheme when no code highlight theme is provided.
    val highlightTheme = LocalCodeHighlightTheme.current
        ?: LocalCodeTheme.current

    // 将段落子节点拆分为文本段和图片块
    val segments = remember(paragraph, paragraph.contentHash, paragraph.lineRange.endLine, paragraph.childCount()) {
        splitParagraphSegments(paragraph.children)
    }

    // --- 容器：纵向排列 ---
    Column(modifier = modifier.fillMaxWidth()) {
        for (segment in segments) {
            when (segment) {
                is ParagraphSegment.TextRun -> {
                    // 构建并缓存 text + inlineContents
                    val (annotatedString, inlineContentMap) = remember(
                        segment,
                        theme,
                        onLinkClick,
                        onFootnoteClick,
                        directiveRegistry,
                        latexRenderCache,
                        latexSizeKey,
                        density,
                        textMeasurer,
                        highlightTheme,
                    ) {
                        // buildInlineAnnotatedString fills this map as it builds the text. The
                        // linked map keeps insertion order, and both are returned as a pair for
                        // destructuring.
                        val map = linkedMapOf<String, InlineContentEntry>()
                        val text = buildInlineAnnotatedString(
                            nodes = segment.nodes,
                            theme = theme,
                            baseStyle = theme.bodyStyle,
                            inlineContentMap = map,
                            directiveRegistry = directiveRegistry,
                            onLinkClick = onLinkClick,
                            onFootnoteClick = onFootnoteClick,
                            latexRenderCache = latexRenderCache,
                            density = density,
                            textMeasurer = textMeasurer,
                            highlightTheme = highlightTheme,
                        )
                        text to map
                    }

                    // A run whose built string is empty emits nothing, so no blank text element is
                    // placed in the column.
                    if (annotatedString.length > 0) {
                        InlineFlowText(
                            annotated = annotatedString,
                            inlineContents = inlineContentMap,
                            baseStyle = theme.bodyStyle,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }

                is ParagraphSegment.ImageItem -> {
                    val image = segment.image
                    // Alt text joins only the literals of direct Text children. For example,
                    // Text("a"), an emphasis node and Text("b") give "ab", so any text inside
                    // other inline nodes is dropped.
                    val altText = image.children
                        .filterIsInstance<Text>()
                        .joinToString("") { it.literal }
                    val imageData = MarkdownImageData(
                        url = image.destination,
                        altText = altText,
                        title = image.title,
                        width = image.imageWidth,
                        height = image.imageHeight,
                        attributes = image.attributes,
                    )
                    if (imageRenderer != null) {
                        // The custom renderer gets a fresh Modifier, not the paragraph's modifier,
                        // which was already applied to the Column.
                        imageRenderer(imageData, Modifier)
                    } else {
                        DefaultMarkdownImage(imageData)
                    }
                }
            }
        }
    }
}

/**
 * 段落拆分结果：文本段或图片段
 */
private sealed class ParagraphSegment {
    /** 连续的文本/内联节点段 */
    data class TextRun(val nodes: List<Node>) : ParagraphSegment()

    /** 独立的图片块 */
    data class ImageItem(val image: Image) : ParagraphSegment()
}

/**
 * 将段落子节点按图片边界拆分为文本段和图片段
 *
 * 示例输入：[Text("a"), Image, Text("b"), Image]
 * 输出：[TextRun([Text("a")]), ImageItem, TextRun([Text("b")]), ImageItem]
 */
private fun splitParagraphSegments(children: List<Node>): List<ParagraphSegment> {
    // Child order is kept, and consecutive images become adjacent ImageItems with no empty run
    // between them. An empty input returns an empty list. For example, [Image, Image, Text("c")]
    // gives [ImageItem, ImageItem, TextRun([Text("c")])].
    val result = mutableListOf<ParagraphSegment>()
    var buffer = mutableListOf<Node>()

    for (child in children) {
        if (child is Image) {
            // 遇到图片时，先输出之前积累的文本段
            if (buffer.isNotEmpty()) {
                // The run receives a copy of the buffer, and a new buffer is started, so later
                // additions never reach an emitted run.
                result.add(ParagraphSegment.TextRun(buffer.toList()))
                buffer = mutableListOf()
            }
            result.add(ParagraphSegment.ImageItem(child))
        } else {
            buffer.add(child)
        }
    }

    // 处理末尾的文本段
    if (buffer.isNotEmpty()) {
        // Text after the last image, or the whole child list when it has no image, is flushed
        // here.
        result.add(ParagraphSegment.TextRun(buffer.toList()))
    }

    return result
}
