package com.hrm.markdown.renderer.inline

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withAnnotation
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import com.hrm.codehigh.theme.CodeTheme
import com.hrm.latex.renderer.LatexRenderCache
import com.hrm.latex.parser.texToText
import com.hrm.latex.renderer.font.MathFont
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.Emphasis
import com.hrm.markdown.parser.ast.HardLineBreak
import com.hrm.markdown.parser.ast.Image
import com.hrm.markdown.parser.ast.InlineCode
import com.hrm.markdown.parser.ast.InlineMath
import com.hrm.markdown.parser.ast.LeafNode
import com.hrm.markdown.parser.ast.Link
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.SegmentHighlight
import com.hrm.markdown.parser.ast.SoftLineBreak
import com.hrm.markdown.parser.ast.Strikethrough
import com.hrm.markdown.parser.ast.StrongEmphasis
import com.hrm.markdown.renderer.MarkdownTheme
import com.hrm.markdown.renderer.SegmentHighlightAnnotationTag
import com.hrm.markdown.runtime.MarkdownDirectiveRegistry

/**
 * The text of the inline [nodes] as one annotated string: emphasis, code, links (tapped
 * through [onLinkClick]) and formulas, which are drawn as their readable text in the theme's
 * math font.
 * The other parameters are for inline content that this builder draws as text. Segment
 * highlights are underlined and annotated with their interaction key. [baseStyle] is the
 * style the string is drawn with; spans only add to it.
 */
@Suppress("UNUSED_PARAMETER")
fun buildInlineAnnotatedString(
    nodes: List<Node>,
    theme: MarkdownTheme,
    baseStyle: TextStyle = theme.bodyStyle,
    inlineContentMap: MutableMap<String, InlineContentEntry>? = null,
    directiveRegistry: MarkdownDirectiveRegistry? = null,
    onLinkClick: ((String) -> Unit)? = null,
    onFootnoteClick: ((String) -> Unit)? = null,
    latexRenderCache: LatexRenderCache? = null,
    density: Density? = null,
    textMeasurer: TextMeasurer? = null,
    highlightTheme: CodeTheme? = null,
): AnnotatedString = buildAnnotatedString {
    val mathFamily = (theme.mathFont as? MathFont.Family)?.fontFamily ?: FontFamily.Serif
    fun append(node: Node) {
        when (node) {
            is SoftLineBreak -> append(' ')
            is HardLineBreak -> append('\n')
            is InlineCode -> withStyle(
                SpanStyle(fontFamily = FontFamily.Monospace, background = theme.inlineCodeBackground),
            ) { append(node.literal) }
            is InlineMath -> withStyle(
                SpanStyle(fontFamily = mathFamily, fontStyle = FontStyle.Italic),
            ) { append(texToText(node.literal)) }
            is LeafNode -> append(node.literal)
            // Images inside a run of text show their alt text; block images are drawn apart.
            is Image -> node.children.forEach { append(it) }
            is Emphasis -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { node.children.forEach { append(it) } }
            is StrongEmphasis -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { node.children.forEach { append(it) } }
            is Strikethrough -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                node.children.forEach { append(it) }
            }
            is Link -> withLink(
                LinkAnnotation.Clickable(
                    tag = node.destination,
                    styles = TextLinkStyles(SpanStyle(color = theme.linkColor)),
                    linkInteractionListener = { onLinkClick?.invoke(node.destination) },
                ),
            ) { node.children.forEach { append(it) } }
            is SegmentHighlight -> withAnnotation(SegmentHighlightAnnotationTag, node.interactionKey) {
                withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) { node.children.forEach { append(it) } }
            }
            is ContainerNode -> node.children.forEach { append(it) }
            else -> Unit
        }
    }
    nodes.forEach { append(it) }
}

/**
 * Appends the inline [children] to [builder] as [buildInlineAnnotatedString] builds them, for
 * nested inline widgets such as spoilers.
 */
@Suppress("UNUSED_PARAMETER")
internal fun renderInlineChildren(
    builder: AnnotatedString.Builder,
    children: List<Node>,
    theme: MarkdownTheme,
    hostTextStyle: TextStyle,
    inlineContents: Map<String, InlineContentEntry>,
    directiveRegistry: MarkdownDirectiveRegistry? = null,
    onLinkClick: ((String) -> Unit)? = null,
    onFootnoteClick: ((String) -> Unit)? = null,
    latexRenderCache: LatexRenderCache? = null,
    density: Density? = null,
    textMeasurer: TextMeasurer? = null,
    inlineCodeTheme: CodeTheme? = null,
) {
    builder.append(buildInlineAnnotatedString(children, theme, hostTextStyle, onLinkClick = onLinkClick))
}
