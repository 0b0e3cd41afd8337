/*
 * Bundles a paragraph's layout settings into one immutable value where every property has a
 * default, so callers pass only what differs.
 */
package org.lorrevex.core

/**
 * As a data class, copy() derives variants and equality compares all ten properties; lineHeight
 * and firstLineIndent alone are nullable and default to null.
 */
data class ParagraphStyle(
    val lastLineAlignment: LastLineAlignment = LastLineAlignment.Start,
    val writingMode: WritingMode = WritingMode.HorizontalTb,
    val lineHeight: Float? = null,
    val firstLineIndent: Ic? = null,
    val blockIndent: Ic = Ic.Zero,
    val firstLineIndentPolicy: MeasureAdaptiveFirstLineIndent = MeasureAdaptiveFirstLineIndent(),
    val lineLengthGrid: LineLengthGrid = LineLengthGrid(),
    val rubyLineHeightMode: RubyLineHeightMode = RubyLineHeightMode.PerLine,
    val inlineObjectMinimumClearanceEm: Float = 0.1f,
    val emphasisDotGapEm: Float = 0.1f,
)
