/*
 * Measures a formula's nodes as a single text run and draws it with fixed padding. measure
 * flattens the nodes to text and lays it out with the context's font, size and colour. It wraps
 * only when line breaking is on with a width, and it records highlight boxes and node positions.
 * draw then paints background, highlights and text, in that order, from the result.
 */
package com.hrm.latex.renderer.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.model.HighlightRange
import com.hrm.latex.renderer.model.RenderContext

/** The size of laid-out formula content, with its baseline from the top. */
data class NodeLayout(val width: Float, val height: Float, val baseline: Float)

/** A measured formula ready to draw: the content [layout] inside a padded canvas. */
class LatexRenderResult(
    val layout: NodeLayout,
    val canvasWidth: Float,
    val canvasHeight: Float,
    val horizontalPadding: Float,
    val verticalPadding: Float,
    internal val text: TextLayoutResult?,
    internal val highlights: List<Pair<Offset, Size>>,
    internal val highlightColors: List<Color>,
)

/** Keeps measured layouts between formulas; the text measurer caches them already. */
class LayoutCache

/** A node and where it was drawn, for taps. */
class LayoutEntry(val node: LatexNode, val x: Float, val y: Float, val width: Float, val height: Float)

/** Where each node of a formula was drawn. */
class LayoutMap {
    private val entries = mutableListOf<LayoutEntry>()

    fun add(entry: LayoutEntry) {
        entries.add(entry)
    }

    fun clear() {
        entries.clear()
    }

    /** The last-drawn node at ([x], [y]), or null. */
    fun hitTest(x: Float, y: Float): LayoutEntry? = entries.lastOrNull {
        // Edges count as inside: a point exactly at x + width still hits.
        x >= it.x && x <= it.x + it.width && y >= it.y && y <= it.y + it.height
    }
}

/** Measures formulas as one run of text each, and draws them. */
object LatexRenderer {
    private const val PADDING_PX = 2f

    fun measure(
        nodes: List<LatexNode>,
        context: RenderContext,
        textMeasurer: TextMeasurer,
        density: Density,
        highlightRanges: List<HighlightRange> = emptyList(),
        layoutMap: LayoutMap? = null,
        layoutCache: LayoutCache? = null,
    ): LatexRenderResult {
        val text = nodes.joinToString("") { plainText(it) }
        // Available width less both paddings, at least 1: a maxWidth of 100 gives 96; without line
        // breaking or a width the text is never wrapped.
        val maxWidth = context.lineBreaking.maxWidth
            ?.takeIf { context.lineBreaking.enabled }
            ?.let { (it - 2 * PADDING_PX).toInt().coerceAtLeast(1) }
        // Empty text is not measured, so the result is a 4 by 4 pixel canvas with no text and no
        // highlights.
        val measured = if (text.isEmpty()) {
            null
        } else {
            textMeasurer.measure(
                text = text,
                style = TextStyle(
                    color = context.color,
                    fontSize = context.fontSize,
                    fontFamily = context.fontProvider.main,
                ),
                softWrap = maxWidth != null,
                constraints = if (maxWidth != null) Constraints(maxWidth = maxWidth) else Constraints(),
                density = density,
            )
        }
        val width = measured?.size?.width?.toFloat() ?: 0f
        val height = measured?.size?.height?.toFloat() ?: 0f
        // The baseline is the first line's, measured from the text top, not from the padded
        // canvas.
        val layout = NodeLayout(width, height, measured?.firstBaseline ?: 0f)
        // Every node gets the same box at 0,0 covering the whole text, so a hit always returns the
        // last node.
        layoutMap?.let { map ->
            nodes.forEach { map.add(LayoutEntry(it, 0f, 0f, width, height)) }
        }
        val highlights = mutableListOf<Pair<Offset, Size>>()
        val colors = mutableListOf<Color>()
        if (measured != null) {
            highlightRanges.forEach { range ->
                val pattern = range.pattern ?: return@forEach
                var index = text.indexOf(pattern)
                while (pattern.isNotEmpty() && index >= 0) {
                    // Bounds are relative to the text's top-left; draw shifts them by the padding.
                    val bounds = measured.getPathForRange(index, index + pattern.length).getBounds()
                    highlights.add(Offset(bounds.left, bounds.top) to Size(bounds.width, bounds.height))
                    colors.add(range.color)
                    // The search resumes after the match, so matches do not overlap: "aa" in "aaa"
                    // is highlighted once.
                    index = text.indexOf(pattern, index + pattern.length)
                }
            }
        }
        // The canvas adds the padding on both sides: 50 by 20 of text gives 54 by 24.
        return LatexRenderResult(
            layout = layout,
            canvasWidth = width + 2 * PADDING_PX,
            canvasHeight = height + 2 * PADDING_PX,
            horizontalPadding = PADDING_PX,
            verticalPadding = PADDING_PX,
            text = measured,
            highlights = highlights,
            highlightColors = colors,
        )
    }

    fun draw(drawScope: DrawScope, renderResult: LatexRenderResult, backgroundColor: Color) {
        with(drawScope) {
            // A transparent background skips the fill; highlights sit beneath the text because
            // they are drawn first.
            if (backgroundColor != Color.Transparent) drawRect(backgroundColor)
            val origin = Offset(renderResult.horizontalPadding, renderResult.verticalPadding)
            // Colours are matched by index, as measure adds each box and its colour together.
            renderResult.highlights.forEachIndexed { i, (offset, size) ->
                drawRect(renderResult.highlightColors[i], topLeft = origin + offset, size = size)
            }
            renderResult.text?.let { drawText(it, topLeft = origin) }
        }
    }

    /**
     * Concatenates without separators, unlike the screen-reader description, which joins with
     * spaces.
     */
    private fun plainText(node: LatexNode): String = when (node) {
        is LatexNode.Document -> node.children.joinToString("") { plainText(it) }
        is LatexNode.Text -> node.text
        is LatexNode.Hyperlink -> node.children.joinToString("") { plainText(it) }
    }
}
