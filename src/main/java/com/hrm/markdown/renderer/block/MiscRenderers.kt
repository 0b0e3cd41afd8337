/*
 * Renders three kinds of Markdown block with Compose, taking styles from the theme in the
 * composition locals. HTML blocks appear as their raw text in a monospace font. Definition lists
 * show bold terms and indented descriptions. Footnote definitions show the footnote index, a back
 * arrow and the footnote's content. Each footnote definition registers a BringIntoViewRequester
 * with the footnote navigation state under its label while it is composed, and unregisters it when
 * it leaves composition.
 */
package com.hrm.markdown.renderer.block

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.hrm.markdown.parser.ast.BlankLine
import com.hrm.markdown.parser.ast.DefinitionDescription
import com.hrm.markdown.parser.ast.DefinitionList
import com.hrm.markdown.parser.ast.DefinitionTerm
import com.hrm.markdown.parser.ast.FootnoteDefinition
import com.hrm.markdown.parser.ast.HtmlBlock
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.renderer.LocalFootnoteNavigationState
import com.hrm.markdown.renderer.LocalMarkdownTheme
import com.hrm.markdown.renderer.LocalOnFootnoteBackClick
import com.hrm.markdown.renderer.MarkdownBlockChildren
import com.hrm.markdown.renderer.inline.InlineFlowText
import com.hrm.markdown.renderer.inline.rememberInlineContent

// ─── HTML block ──────────────────────────────────────────────────────────────

@Composable
fun HtmlBlockRenderer(node: HtmlBlock, modifier: Modifier = Modifier) {
    val theme = LocalMarkdownTheme.current
    // Only trailing newlines are removed, so the text ends without an empty last line. For
    // example, "<div>x</div>\n\n" becomes "<div>x</div>", while leading and inner whitespace stay
    // as they are.
    val trimmed = node.literal.trimEnd('\n')
    Text(
        text = trimmed,
        modifier = modifier.fillMaxWidth(),
        style = theme.codeBlockStyle.copy(fontFamily = FontFamily.Monospace),
    )
}

// ─── Definition list ─────────────────────────────────────────────────────────

@Composable
fun DefinitionListRenderer(node: DefinitionList, modifier: Modifier = Modifier) {
    val theme = LocalMarkdownTheme.current
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Children that are neither terms nor descriptions fall through to the generic
        // BlockRenderer.
        node.children.forEach { child ->
            when (child) {
                is DefinitionTerm -> {
                    // The bold body style is used both to build the inline content and as the base
                    // style of InlineFlowText, so text and inline parts share one base.
                    val content = rememberInlineContent(
                        child, baseStyle = theme.bodyStyle.copy(fontWeight = FontWeight.Bold),
                    )
                    InlineFlowText(
                        annotated = content.annotated,
                        inlineContents = content.inlineContents,
                        baseStyle = theme.bodyStyle.copy(fontWeight = FontWeight.Bold),
                    )
                }
                is DefinitionDescription -> {
                    // Descriptions are laid out as nested blocks, indented 24dp from the terms.
                    MarkdownBlockChildren(
                        child,
                        Modifier.padding(start = 24.dp),
                    )
                }
                else -> BlockRenderer(child, blockRenderRevision(child))
            }
        }
    }
}

// ─── Footnote definition ─────────────────────────────────────────────────────

@Composable
fun FootnoteDefinitionRenderer(node: FootnoteDefinition, modifier: Modifier = Modifier) {
    val theme = LocalMarkdownTheme.current
    val navigationState = LocalFootnoteNavigationState.current
    val onBackClick = LocalOnFootnoteBackClick.current
    // The requester is remembered, so registration and unregistration use the same instance across
    // recompositions.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    // The effect restarts when the state, label or requester changes, and onDispose unregisters
    // the old pair first. When no navigation state is provided, nothing is registered.
    DisposableEffect(navigationState, node.label, bringIntoViewRequester) {
        navigationState?.registerDefinition(node.label, bringIntoViewRequester)
        onDispose {
            navigationState?.unregisterDefinition(node.label, bringIntoViewRequester)
        }
    }

    // Blank lines are dropped before layout, and the list is rebuilt only when the node instance
    // changes.
    val visibleChildren = remember(node) { node.children.filterNot { it is BlankLine } }
    val firstBlock = visibleChildren.firstOrNull()
    // The first visible block shares a row with the marker and the rest go below it. With 3
    // visible children, 1 goes in the row and 2 below; with 1 child, the list below is empty.
    val remainingBlocks = if (visibleChildren.size > 1) visibleChildren.drop(1) else emptyList()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .bringIntoViewRequester(bringIntoViewRequester)
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The visible marker is the numeric index, while navigation and the back callback use
            // the label.
            Text(
                text = "[${node.index}]",
                style = theme.bodyStyle.copy(
                    fontSize = theme.footnoteStyle.fontSize,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Text(
                text = "↩",
                modifier = if (onBackClick != null) {
                    Modifier.clickable { onBackClick(node.label) }
                } else {
                    Modifier
                },
                style = theme.bodyStyle.copy(
                    color = theme.linkColor,
                    fontSize = theme.footnoteStyle.fontSize,
                ),
            )
            // weight(1f) gives the content all the row width left after the marker and the arrow.
            Box(modifier = Modifier.weight(1f)) {
                firstBlock?.let {
                    // Keying by class and stableKey keeps each block's composition state tied to
                    // that block when the list of children changes.
                    key(it::class, it.stableKey) {
                        FootnoteContentBlock(it)
                    }
                }
            }
        }
        if (remainingBlocks.isNotEmpty()) {
            // Blocks below the row are spaced by theme.blockSpacing, but the outer column adds no
            // gap between the row and this column.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(theme.blockSpacing),
            ) {
                remainingBlocks.forEach { block ->
                    key(block::class, block.stableKey) {
                        FootnoteContentBlock(block)
                    }
                }
            }
        }
    }
}

@Composable
private fun FootnoteContentBlock(node: Node) {
    // Paragraphs go straight to ParagraphRenderer, and all other blocks go through BlockRenderer
    // with their render revision, both at full width.
    when (node) {
        is Paragraph -> ParagraphRenderer(node, Modifier.fillMaxWidth())
        else -> BlockRenderer(
            node,
            blockRenderRevision(node),
            Modifier.fillMaxWidth(),
        )
    }
}
