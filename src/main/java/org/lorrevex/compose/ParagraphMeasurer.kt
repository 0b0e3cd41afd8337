/*
 * Measures a plain-text paragraph with Android's StaticLayout and converts the result into the
 * core layout types. A measurer holds a session whose TextPaint cache is keyed by font size and
 * weight, so measurers sharing a session reuse paints. Each call finds or creates a paint, snaps
 * the measure to whole cells when the grid allows it, builds the layout, and then reads lines,
 * per-code-point clusters and the overall size from it.
 */
package org.lorrevex.compose

import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.floor
import org.lorrevex.core.Cluster
import org.lorrevex.core.GlyphRun
import org.lorrevex.core.LayoutConstraints
import org.lorrevex.core.LayoutDebugInfo
import org.lorrevex.core.LayoutInput
import org.lorrevex.core.LayoutResult
import org.lorrevex.core.LineBox
import org.lorrevex.core.LineLengthGrid
import org.lorrevex.core.LorrevexTextContent
import org.lorrevex.core.LineLengthGridDecision
import org.lorrevex.core.ParagraphStyle
import org.lorrevex.core.Size
import org.lorrevex.core.TextRange
import org.lorrevex.core.TextStyle

/** Lays out one paragraph of plain text. */
interface ParagraphMeasurer {
    fun measure(
        text: String,
        constraints: LayoutConstraints,
        textStyle: TextStyle,
        paragraphStyle: ParagraphStyle,
    ): LayoutResult
}

/** Measurers of one session share a text paint cache; a session is confined to one worker. */
class ParagraphMeasurementSession {
    /**
     * Plain HashMap with no locking, so sharing a session across threads breaks the one-worker
     * rule in the class comment.
     */
    internal val paints = HashMap<Pair<Float, Int>, TextPaint>()
}

/**
 * A measurer backed by Android's [StaticLayout] (its line breaker and font metrics). The measure is
 * first snapped to whole ideographic cells when the paragraph's [LineLengthGrid] is enabled.
 */
fun createPlatformParagraphMeasurer(
    measurementSession: ParagraphMeasurementSession = ParagraphMeasurementSession(),
): ParagraphMeasurer = StaticLayoutParagraphMeasurer(measurementSession)

private class StaticLayoutParagraphMeasurer(
    private val session: ParagraphMeasurementSession,
) : ParagraphMeasurer {
    override fun measure(
        text: String,
        constraints: LayoutConstraints,
        textStyle: TextStyle,
        paragraphStyle: ParagraphStyle,
    ): LayoutResult {
        // The key holds only size and weight, so the first paint made for a pair is the one every
        // later call with that pair gets.
        val paint = session.paints.getOrPut(textStyle.fontSize to textStyle.fontWeight) {
            TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
                textSize = textStyle.fontSize
                typeface = Typeface.create(Typeface.DEFAULT, textStyle.fontWeight, textStyle.italic)
            }
        }
        val cell = textStyle.fontSize
        val available = constraints.maxWidth.coerceAtLeast(0f)
        // A cell is one font size wide: a maxWidth of 100 at fontSize 16 gives floor(6.25) = 6
        // cells, and a zero or negative font size gives 0.
        val cells = if (cell > 0f) floor(available / cell).toInt() else 0
        // The grid takes effect only when at least one cell fits: 6 cells × 16 gives 96, while
        // maxWidth 10 at size 16 gives 0 cells and keeps 10.
        val measure = if (paragraphStyle.lineLengthGrid.enabled && cells > 0) cells * cell else available
        // A null first-line indent becomes 0.
        val indentPx = (paragraphStyle.firstLineIndent?.toPx(cell) ?: 0f)
        // The width is truncated to whole pixels and kept at 1 or more; a null maxLines becomes
        // Int.MAX_VALUE, which sets no limit.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, measure.toInt().coerceAtLeast(1))
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(false)
            .setIndents(intArrayOf(indentPx.toInt()), null)
            .setMaxLines(constraints.maxLines ?: Int.MAX_VALUE)
            .build()
        val lines = (0 until layout.lineCount).map { index ->
            LineBox(
                range = TextRange(layout.getLineStart(index), layout.getLineEnd(index)),
                top = layout.getLineTop(index).toFloat(),
                baseline = layout.getLineBaseline(index).toFloat(),
                ascent = -layout.getLineAscent(index).toFloat(),
                descent = layout.getLineDescent(index).toFloat(),
                indent = if (index == 0) indentPx else 0f,
                visualWidth = layout.getLineWidth(index),
            )
        }
        // One cluster per code point, so a surrogate pair stays whole: "a😀" gives [0,1) and [1,3).
        // Each advance is measured on its range alone.
        val clusters = ArrayList<Cluster>(text.length)
        var offset = 0
        while (offset < text.length) {
            val end = offset + Character.charCount(text.codePointAt(offset))
            clusters += Cluster(
                range = TextRange(offset, end),
                text = text.substring(offset, end),
                advance = paint.measureText(text, offset, end),
            )
            offset = end
        }
        // Width is the widest line plus its indent, and 0 when there are no lines.
        val width = lines.maxOfOrNull { it.indent + it.visualWidth } ?: 0f
        // No glyph runs are produced, and the grid decision records the measure and cell count
        // even when the grid is off.
        return LayoutResult(
            input = LayoutInput(
                content = LorrevexTextContent(text),
                textStyle = textStyle,
                paragraphStyle = paragraphStyle,
                constraints = constraints,
            ),
            size = Size(width, layout.height.toFloat()),
            clusters = clusters,
            glyphRuns = emptyList<GlyphRun>(),
            lines = lines,
            debug = LayoutDebugInfo(lineLengthGridDecision = LineLengthGridDecision(measure, cells)),
        )
    }
}
