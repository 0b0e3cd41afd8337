package org.lorrevex.markdown.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import org.lorrevex.math.layout.MathAuthorColorAdapter

/**
 * Every field has a default, so MarkdownMathStyle() is valid; only the scale and inset are checked
 * at construction.
 */
data class MarkdownMathStyle(
    val font: MarkdownMathFont = MarkdownMathFont.LeteSansMath,
    val color: Color = Color.Unspecified,
    val inlineFontSize: TextUnit = TextUnit.Unspecified,
    val displayFontSize: TextUnit = TextUnit.Unspecified,
    val displayScale: Float = 1f,
    val blockCornerRadius: Dp = 8.dp,
    /**
     * Extra width reserved beside a horizontal display-math scroller.
     * It is empty by default.
     */
    val displayScrollHostInset: Dp = 0.dp,
    /** Color for display-equation tags. */
    val equationTagColor: Color = Color.Unspecified,
    /** Optional surface behind author-colored formulas. */
    val authorColorBackdrop: Color = Color.Unspecified,
    /** Optional adapter for author-specified colors. */
    val authorColorAdapter: MathAuthorColorAdapter? = null,
) {
    init {
        // A NaN scale also fails here, because NaN > 0f is false; violations throw
        // IllegalArgumentException.
        require(displayScale > 0f) { "displayScale must be positive" }
        require(displayScrollHostInset >= 0.dp) { "displayScrollHostInset must not be negative" }
    }
}
