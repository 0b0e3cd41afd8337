package org.lorrevex.core

/**
 * One styled line's geometry plus the part of the owning [RichTextSpan]'s
 * range that falls on that line.
 */
data class RichTextLineSegment(
    val span: RichTextSpan,
    val lineIndex: Int,
    val range: TextRange,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val baseline: Float,
) {

    val width: Float get() = right - left
    val height: Float get() = bottom - top
    val rect: Rect get() = Rect(left, top, right, bottom)

    /**
     * For span 10..30 and segment 18..30, only this flag holds. A segment covering the whole span
     * sets neither flag.
     */
    val continuesFromPreviousLine: Boolean get() = range.start > span.range.start
    val continuesOnNextLine: Boolean get() = range.end < span.range.end
}
