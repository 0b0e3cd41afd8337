package com.hrm.markdown.renderer.inline

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import com.hrm.latex.renderer.LatexRenderCache
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.InlineMath
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.renderer.LocalMarkdownTheme
import com.hrm.markdown.renderer.MarkdownTheme

/** A composable placed inside a line of text, [placeholder] in size. */
class InlineContentEntry(
    val placeholder: Placeholder,
    val content: @Composable (String) -> Unit,
)

/** The text of an inline run and the composables placed in it, by their alternate-text id. */
data class InlineContent(
    val annotated: AnnotatedString,
    val inlineContents: Map<String, InlineContentEntry>,
)

/** The inline content of [parent], rebuilt when its text changes. */
@Composable
fun rememberInlineContent(
    parent: ContainerNode,
    onLinkClick: ((String) -> Unit)? = null,
    baseStyle: TextStyle = LocalMarkdownTheme.current.bodyStyle,
): InlineContent {
    val theme = LocalMarkdownTheme.current
    return remember(parent, parent.contentHash, theme, baseStyle, onLinkClick) {
        InlineContent(
            annotated = buildInlineAnnotatedString(
                nodes = parent.children,
                theme = theme,
                baseStyle = baseStyle,
                onLinkClick = onLinkClick,
            ),
            inlineContents = emptyMap(),
        )
    }
}

/** Draws an inline run with its placed composables. */
@Composable
fun InlineFlowText(
    annotated: AnnotatedString,
    inlineContents: Map<String, InlineContentEntry>,
    baseStyle: TextStyle,
    modifier: Modifier = Modifier,
    onTextLayout: (TextLayoutResult) -> Unit = {},
) {
    val inlineContent = remember(inlineContents) {
        inlineContents.mapValues { (_, entry) -> InlineTextContent(entry.placeholder) { entry.content(it) } }
    }
    BasicText(
        text = annotated,
        modifier = modifier,
        style = baseStyle,
        onTextLayout = onTextLayout,
        inlineContent = inlineContent,
    )
}

/**
 * What the size of the inline formulas among [children] depends on; formulas are drawn as text, so
 * it is their sources with the theme's math font and the density.
 */
fun inlineMathDimensionsKey(
    children: List<Node>,
    cache: LatexRenderCache?,
    theme: MarkdownTheme,
    density: Density,
): Any = listOf(children.filterIsInstance<InlineMath>().map { it.literal }, theme.mathFont, density.density)
