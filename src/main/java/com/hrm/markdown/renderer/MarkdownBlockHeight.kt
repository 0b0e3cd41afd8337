/*
 * Guesses a block's height in dp before layout from its node type, recursing into containers and
 * adding up their children.
 */
package com.hrm.markdown.renderer

import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.FencedCodeBlock
import com.hrm.markdown.parser.ast.Figure
import com.hrm.markdown.parser.ast.Heading
import com.hrm.markdown.parser.ast.LeafNode
import com.hrm.markdown.parser.ast.MathBlock
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.ast.TableRow
import com.hrm.markdown.parser.ast.ThematicBreak

/**
 * A rough height in dp of [node] drawn [widthDp] wide, before it is measured: lines of body text
 * for prose, one line per source line for code, the aspect ratio for figures.
 */
internal fun estimateMarkdownBlockHeightDp(node: Node, widthDp: Float, theme: MarkdownTheme): Float {
    // An unspecified font size or line height reads as NaN, so these fall back to 16 and to 1.5
    // times the size, which is 24 for 16.
    val fontSize = theme.bodyStyle.fontSize.value.takeIf { !it.isNaN() } ?: 16f
    val lineHeight = theme.bodyStyle.lineHeight.value.takeIf { !it.isNaN() } ?: (fontSize * 1.5f)
    return when (node) {
        is ThematicBreak -> 9f
        is Figure -> {
            val w = node.imageWidth
            val h = node.imageHeight
            // Keeps the aspect ratio at the given width: 300 dp for a 400×200 image gives 150;
            // with no size it is 0.6 of the width, 180.
            if (w != null && h != null && w > 0) widthDp * h / w else widthDp * 0.6f
        }
        is FencedCodeBlock -> node.literal.lines().size * 20f + 24f
        is MathBlock -> theme.mathFontSize * 1.6f + 8f
        is Heading -> theme.headingStyle(node.level).lineHeight.value.takeIf { !it.isNaN() } ?: (lineHeight * 1.3f)
        is TableRow -> lineHeight + 12f
        is ContainerNode -> node.children.sumOf { estimateMarkdownBlockHeightDp(it, widthDp, theme).toDouble() }.toFloat()
            .coerceAtLeast(lineHeight)
        is LeafNode -> {
            // Treats each character as about fontSize wide: 320 dp at 16 fits 20 per line, so 45
            // characters give 3 lines, 76.8 dp at 25.6.
            val charsPerLine = (widthDp / fontSize).coerceAtLeast(1f)
            (node.literal.length / charsPerLine + 1f).toInt() * lineHeight
        }
        else -> lineHeight
    }
}
