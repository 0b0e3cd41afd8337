/*
 * Computes pixel geometry for prose blocks with plain float arithmetic and returns small value
 * holders that callers then place. Only the frame-width measurement calls the paragraph backend.
 * The other helpers keep no state, so they can be called in any order. Widths are clamped to the
 * available or parent width, and inputs that would produce invalid geometry are rejected with
 * require.
 */
package org.lorrevex.markdown.compose

import kotlin.math.ceil
import kotlin.math.floor
import org.lorrevex.compose.ParagraphMeasurer
import org.lorrevex.core.Ic
import org.lorrevex.core.LastLineAlignment
import org.lorrevex.core.LayoutConstraints
import org.lorrevex.core.LineLengthGrid
import org.lorrevex.core.ParagraphStyle
import org.lorrevex.core.TextStyle

/** Aligns paragraph bodies and auxiliary spans by their first-line typographic cores. */
internal fun alignProseFirstLines(
    bodyAscent: Float,
    bodyDescent: Float,
    markerAscent: Float,
    markerDescent: Float,
): ProseFirstLine {
    // Both first lines share one baseline at the taller ascent. For example, body ascent 10 and
    // descent 3 with marker ascent 14 and descent 2 give bodyTop 4, markerTop 0 and height 17.
    val coreTop = maxOf(bodyAscent, markerAscent)
    return ProseFirstLine(
        bodyTop = coreTop - bodyAscent,
        markerTop = coreTop - markerAscent,
        height = coreTop + maxOf(bodyDescent, markerDescent),
    )
}

/**
 * Lays out a one-character sample at the given size and returns the measure chosen by the
 * backend's line-length grid. The indent is zero so it does not affect that choice, and the call
 * throws if the backend reports no decision.
 */
internal fun measureProseFrameWidth(
    measurer: ParagraphMeasurer,
    availableWidth: Float,
    fontSize: Float,
): Float = measurer.measure(
    text = "\u6C38",
    constraints = LayoutConstraints(availableWidth),
    textStyle = TextStyle(fontSize = fontSize),
    paragraphStyle = ParagraphStyle(firstLineIndent = Ic.Zero),
).debug.lineLengthGridDecision?.measure
    ?: error("Paragraph backend must expose its line-length grid decision")

/**
 * Rounds up to whole pixels, so 312.4 becomes 313, but the result never exceeds availableWidth.
 */
internal fun proseFrameContainerWidth(frameWidth: Float, availableWidth: Float): Float =
    ceil(frameWidth).coerceAtMost(availableWidth)

internal fun insetProseGeometry(
    parentWidth: Float,
    startInset: Float,
    endInset: Float = 0f,
): ProseInsetGeometry {
    require(parentWidth.isFinite() && parentWidth >= 0f)
    require(startInset.isFinite() && startInset >= 0f && endInset.isFinite() && endInset >= 0f)
    // With parent 100, start 30 and end 10, the result is left 30 and width 60. With start 120,
    // left clamps to 100 and width becomes 0.
    val contentLeft = startInset.coerceAtMost(parentWidth)
    val contentWidth = (parentWidth - contentLeft - endInset).coerceAtLeast(0f)
    return ProseInsetGeometry(
        contentLeft = contentLeft,
        contentWidth = contentWidth,
    )
}

/**
 * Keeps every other grid setting of base and changes only the grid's last-line alignment.
 */
internal fun insetProseParagraphStyle(
    base: ParagraphStyle = ParagraphStyle(),
): ParagraphStyle = base.copy(
    lineLengthGrid = base.lineLengthGrid.copy(lastLineAlignment = LastLineAlignment.End),
)

/**
 * Turns off the grid and the first-line indent, so marker text takes its natural width with the
 * given alignment.
 */
internal fun proseMarkerParagraphStyle(
    alignment: LastLineAlignment,
    base: ParagraphStyle = ParagraphStyle(),
): ParagraphStyle = base.copy(
    lastLineAlignment = alignment,
    lineLengthGrid = LineLengthGrid(enabled = false),
    firstLineIndent = Ic.Zero,
)

internal fun wholeCellListGeometryPx(
    bodyMeasurePx: Float,
    minimumMarkerRegionWidthPx: Float,
    contentCellWidthPx: Float,
): ProseListGeometry {
    require(bodyMeasurePx.isFinite() && bodyMeasurePx >= 0f)
    require(minimumMarkerRegionWidthPx.isFinite() && minimumMarkerRegionWidthPx >= 0f)
    require(contentCellWidthPx.isFinite() && contentCellWidthPx > 0f)
    // With measure 300, minimum marker 40 and cell 16, 260 is available. That is 16 whole cells,
    // so content is 256 and the marker region is 44.
    val availableContent = (bodyMeasurePx - minimumMarkerRegionWidthPx).coerceIn(0f, bodyMeasurePx)
    val wholeCells = floor(availableContent / contentCellWidthPx)
    // Snap the content width down to a whole number of cells when at least one fits.
    val contentWidth = if (wholeCells < 1f) {
        // When less than one cell fits, the leftover width is used unsnapped.
        availableContent
    } else {
        (wholeCells * contentCellWidthPx).coerceAtMost(availableContent)
    }
    return ProseListGeometry(
        markerRegionWidth = bodyMeasurePx - contentWidth,
        contentWidth = contentWidth,
    )
}

internal fun MarkdownStyle.minimumListIndentPx(
    parentWidth: Float,
    fontSize: Float,
    markerWidth: Float,
): Float {
    // Above the breakpoint (converted at fontSize) the long indent is used. The result is never
    // narrower than the marker.
    val contentIndent = if (parentWidth > listLongMeasureBreakpoint.toPx(fontSize)) {
        listLongContentIndent
    } else {
        listContentIndent
    }.toPx(fontSize)
    return maxOf(markerWidth, contentIndent)
}

internal fun MarkdownStyle.blockGapBodyLines(
    previousHeading: Int?,
    nextHeading: Int?,
    display: Boolean = false,
    adjacentLists: Boolean = false,
    compact: Boolean = false,
): Float {
    // A non-null heading gap wins. Otherwise adjacent lists take priority over compact, which
    // takes priority over the default. A display block then raises the gap to at least the display
    // spacing.
    val baseGap = headingGapBodyLines(previousHeading, nextHeading)
        ?: if (adjacentLists) {
            listBlockSpacingBodyLines
        } else if (compact) {
            compactBlockSpacingBodyLines
        } else {
            blockSpacingBodyLines
        }
    return maxOf(baseGap, if (display) displayBlockSpacingBodyLines else 0f)
}

internal fun proseQuoteBar(
    contentLeft: Float,
    contentTop: Float,
    contentHeight: Float,
    barWidth: Float,
    contentPadding: Float,
): ProseQuoteBar =
    ProseQuoteBar(
        left = contentLeft - contentPadding - barWidth,
        top = contentTop,
        width = barWidth,
        height = contentHeight,
    )
