/*
 * Describes one laid-out inline math atom with its box, spacing and optional break point.
 */
package org.lorrevex.math.core

public data class MathInlineFragment(
    val index: Int,
    val sourceRange: SourceRange,
    val atomClass: MathAtomClass,
    val box: MathBox,
    val leadingKernPx: Float,
    val trailingItalicCorrectionPx: Float,
    val trailingGlue: MathGlueAdjustment,
    val breakAfter: MathBreakOpportunity?,
) {
    /**
     * Italic correction plus natural glue width, e.g. 1.5 + 3.0 = 4.5 px.
     */
    public val trailingAdvancePx: Float
        get() = trailingItalicCorrectionPx + trailingGlue.naturalPx
}
