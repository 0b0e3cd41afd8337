/*
 * Draws one block node in Compose: BlockRenderer picks a renderer by node type, and the private
 * renderers draw headings, fenced code, display math, tables and rules from LocalMarkdownTheme.
 * Headings and table cells turn their inline children into styled text with
 * buildInlineAnnotatedString, passing the link handler from LocalOnLinkClick.
 * MarkdownBlockChildren pairs blockRenderRevision with each node's stable key, so a change in
 * content hash recreates that block's composition.
 */
package com.hrm.markdown.renderer.block

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.hrm.latex.renderer.Latex
import com.hrm.latex.renderer.model.LatexConfig
import com.hrm.latex.renderer.model.LatexTheme
import com.hrm.markdown.parser.ast.BlockQuote
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.DefinitionList
import com.hrm.markdown.parser.ast.DirectiveBlock
import com.hrm.markdown.parser.ast.FencedCodeBlock
import com.hrm.markdown.parser.ast.Figure
import com.hrm.markdown.parser.ast.FootnoteDefinition
import com.hrm.markdown.parser.ast.Heading
import com.hrm.markdown.parser.ast.HtmlBlock
import com.hrm.markdown.parser.ast.ListBlock
import com.hrm.markdown.parser.ast.MathBlock
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.parser.ast.SetextHeading
import com.hrm.markdown.parser.ast.TabBlock
import com.hrm.markdown.parser.ast.Table
import com.hrm.markdown.parser.ast.TableAlignment
import com.hrm.markdown.parser.ast.TableCell
import com.hrm.markdown.parser.ast.TableRow
import com.hrm.markdown.parser.ast.ThematicBreak
import com.hrm.markdown.renderer.LocalMarkdownTheme
import com.hrm.markdown.renderer.LocalOnLinkClick
import com.hrm.markdown.renderer.MarkdownBlockChildren
import com.hrm.markdown.renderer.inline.buildInlineAnnotatedString

/** The revision a block is redrawn on: it changes with the block's content. */
fun blockRenderRevision(node: Node): Long = node.contentHash

/**
 * Draws one block node with the renderer for its type; [contentRevision] keys the drawing to the
 * block's content. Inline or unknown nodes draw nothing.
 */
@Composable
fun BlockRenderer(block: Node, contentRevision: Long, modifier: Modifier = Modifier) {
    // None of the listed types extends another, so each node matches one branch at most; both
    // heading kinds share a renderer and pass their own level.
    when (block) {
        is Paragraph -> ParagraphRenderer(block, modifier)
        is Heading -> MarkdownHeading(block, block.level, modifier)
        is SetextHeading -> MarkdownHeading(block, block.level, modifier)
        is BlockQuote -> BlockQuoteRenderer(block, modifier)
        is ListBlock -> ListBlockRenderer(block, modifier)
        is FencedCodeBlock -> MarkdownCodeBlock(block, modifier)
        is MathBlock -> MarkdownMathBlock(block, modifier)
        is Table -> MarkdownTable(block, modifier)
        is Figure -> FigureRenderer(block, modifier)
        is DirectiveBlock -> DirectiveBlockRenderer(block, modifier)
        is TabBlock -> TabBlockRenderer(block, modifier)
        is ThematicBreak -> MarkdownThematicBreak(modifier)
        is HtmlBlock -> HtmlBlockRenderer(block, modifier)
        is DefinitionList -> DefinitionListRenderer(block, modifier)
        is FootnoteDefinition -> FootnoteDefinitionRenderer(block, modifier)
        else -> Unit
    }
}

@Composable
private fun MarkdownHeading(node: ContainerNode, level: Int, modifier: Modifier) {
    val theme = LocalMarkdownTheme.current
    // headingStyle clamps the level, so an out-of-range level still gets a style.
    val style = theme.headingStyle(level)
    // Half the block spacing is added above, so with 12 dp a heading sits 6 dp further from the
    // block before it than other blocks do.
    BasicText(
        text = buildInlineAnnotatedString(node.children, theme, style, onLinkClick = LocalOnLinkClick.current),
        modifier = modifier.fillMaxWidth().padding(top = theme.blockSpacing / 2),
        style = style,
    )
}

@Composable
private fun MarkdownCodeBlock(node: FencedCodeBlock, modifier: Modifier) {
    val theme = LocalMarkdownTheme.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(theme.codeBlockBackground, RoundedCornerShape(8.dp)),
    ) {
        // The language label appears only when non-blank, lowercased and at 11 sp in the bullet
        // colour.
        if (node.language.isNotBlank()) {
            BasicText(
                text = node.language.lowercase(),
                modifier = Modifier.padding(start = 12.dp, top = 6.dp, end = 12.dp),
                style = theme.codeBlockStyle.copy(fontSize = 11.sp, color = theme.listBulletColor),
            )
        }
        // Trailing newlines are trimmed so no empty last row shows. softWrap off keeps each source
        // line on one row, and because padding follows horizontalScroll, the padding scrolls with
        // the text.
        BasicText(
            text = node.literal.trimEnd('\n'),
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(12.dp),
            style = theme.codeBlockStyle,
            softWrap = false,
        )
    }
}

/** A display formula, drawn by [Latex] in the theme's math font and size. */
@Composable
private fun MarkdownMathBlock(node: MathBlock, modifier: Modifier) {
    val theme = LocalMarkdownTheme.current
    // Formulas draw in the body colour, or in black when the body style has none, always through
    // the light LaTeX theme.
    val config = LatexConfig(
        fontSize = theme.mathFontSize.sp,
        mathFont = theme.mathFont,
        theme = LatexTheme.light(color = theme.bodyStyle.color.takeOrElse { Color.Black }),
        accessibilityEnabled = true,
    )
    // A formula wider than the screen can be scrolled sideways.
    Box(
        modifier = modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        contentAlignment = Alignment.Center,
    ) {
        Latex(latex = node.literal, modifier = Modifier.padding(vertical = 4.dp), config = config)
    }
}

/** A table with columns of one width; a wide table scrolls sideways. */
@Composable
private fun MarkdownTable(node: Table, modifier: Modifier) {
    val theme = LocalMarkdownTheme.current
    val onLinkClick = LocalOnLinkClick.current
    // Only TableRow children are drawn, and in each row only TableCell children; anything else is
    // skipped.
    val rows = node.children.filterIsInstance<TableRow>()
    // The outer border comes after horizontalScroll, so it encloses the full table and moves with
    // it when scrolled.
    Column(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .border(1.dp, theme.tableBorderColor),
    ) {
        // Header rows get the header background and bold text; body rows keep the body weight.
        rows.forEach { row ->
            Row(modifier = if (row.isHeader) Modifier.background(theme.tableHeaderBackground) else Modifier) {
                row.children.filterIsInstance<TableCell>().forEach { cell ->
                    val style = theme.bodyStyle.copy(
                        fontWeight = if (row.isHeader) FontWeight.Bold else theme.bodyStyle.fontWeight,
                        textAlign = when (cell.alignment) {
                            TableAlignment.CENTER -> TextAlign.Center
                            // RIGHT maps to End, which is the left edge in a right-to-left layout;
                            // NONE and LEFT both become Start.
                            TableAlignment.RIGHT -> TextAlign.End
                            else -> TextAlign.Start
                        },
                    )
                    // Each cell is a fixed 140 dp wide, so columns line up across rows without
                    // measuring: three cells make a 420 dp row, and longer text wraps inside its
                    // cell. Each cell draws its own 0.5 dp border, giving a 1 dp line between
                    // neighbours.
                    BasicText(
                        text = buildInlineAnnotatedString(cell.children, theme, style, onLinkClick = onLinkClick),
                        modifier = Modifier
                            .width(140.dp)
                            .border(0.5.dp, theme.tableBorderColor)
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        style = style,
                    )
                }
            }
        }
    }
}

@Composable
private fun MarkdownThematicBreak(modifier: Modifier) {
    // Padding comes before height and background, so the rule takes 9 dp in all: 4 dp clear above
    // and below and 1 dp in the divider colour. The height estimate uses the same 9 dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .height(1.dp)
            .background(LocalMarkdownTheme.current.dividerColor),
    )
}
