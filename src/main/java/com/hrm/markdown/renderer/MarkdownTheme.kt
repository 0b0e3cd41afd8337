/*
 * Holds every colour, text style and spacing the markdown renderers read, as an immutable data
 * class with fixed light defaults. The companion's composable factory fills the same fields from
 * the current Material 3 colour scheme and typography. headingStyle clamps any level into the six
 * heading styles, so level 0 gets the first style and level 9 the last.
 */
package com.hrm.markdown.renderer

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.hrm.latex.renderer.font.MathFont

/**
 * Colours, text styles and spacing of the markdown renderer. [mathFontSize] is in sp.
 */
data class MarkdownTheme(
    val bodyStyle: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 25.6.sp),
    val headingStyles: List<TextStyle> = listOf(28, 24, 20, 18, 16, 15).map {
        /**
         * Line height is 1.4 times the font size: 28 sp gives 39.2 sp, and 15 sp gives 21 sp.
         */
        TextStyle(fontSize = it.sp, lineHeight = (it * 1.4f).sp, fontWeight = FontWeight.Bold)
    },
    val blockSpacing: Dp = 12.dp,
    val linkColor: Color = Color(0xFF1E6FD9),
    val blockQuoteBorderColor: Color = Color(0xFFD0D0D0),
    val blockQuoteBorderWidth: Dp = 3.dp,
    val blockQuotePadding: Dp = 12.dp,
    val blockQuoteTextColor: Color = Color(0xFF6B6B6B),
    val codeBlockBackground: Color = Color(0xFFF3F3F3),
    val codeBlockTitleBackground: Color = Color(0xFFE8E8E8),
    val codeBlockStyle: TextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 14.sp, lineHeight = 20.sp),
    val inlineCodeBackground: Color = Color(0x14000000),
    val footnoteStyle: TextStyle = TextStyle(fontSize = 12.sp),
    val listBulletColor: Color = Color(0xFF6B6B6B),
    val listIndent: Dp = 4.dp,
    val spoilerColor: Color = Color(0xFF6B6B6B),
    val taskCheckedColor: Color = Color(0xFF1E6FD9),
    val taskUncheckedColor: Color = Color(0xFF6B6B6B),
    val tableBorderColor: Color = Color(0xFFD0D0D0),
    val tableHeaderBackground: Color = Color(0x0F000000),
    val dividerColor: Color = Color(0xFFD0D0D0),
    val mathFont: MathFont = MathFont.Default,
    val mathFontSize: Float = 18f,
) {
    /** The style of a heading of [level] 1 to 6. */
    fun headingStyle(level: Int): TextStyle = headingStyles[(level - 1).coerceIn(0, headingStyles.lastIndex)]

    companion object {
        /** The default theme in the colours and body text of the current Material 3 theme. */
        @Composable
        fun material3(): MarkdownTheme {
            // These are read during composition, so the result follows the MaterialTheme that
            // encloses the caller.
            val colors = MaterialTheme.colorScheme
            val typography = MaterialTheme.typography
            // Body text takes onSurface; math blocks draw in this body colour too.
            val body = typography.bodyLarge.copy(color = colors.onSurface)
            // Every heading is forced to bold and onSurface, whatever weight or colour the
            // typography style has.
            val heading = { style: TextStyle -> style.copy(color = colors.onSurface, fontWeight = FontWeight.Bold) }
            // Fields not passed keep the fixed defaults above, so block spacing, quote border
            // width and padding, list indent, and the math font and size do not follow Material.
            // Levels 3 and 4 share titleMedium, and levels 5 and 6 share titleSmall.
            return MarkdownTheme(
                bodyStyle = body,
                headingStyles = listOf(
                    heading(typography.headlineSmall),
                    heading(typography.titleLarge),
                    heading(typography.titleMedium),
                    heading(typography.titleMedium),
                    heading(typography.titleSmall),
                    heading(typography.titleSmall),
                ),
                linkColor = colors.primary,
                blockQuoteBorderColor = colors.outlineVariant,
                blockQuoteTextColor = colors.onSurfaceVariant,
                codeBlockBackground = colors.surfaceVariant,
                codeBlockTitleBackground = colors.surfaceContainerHighest,
                codeBlockStyle = TextStyle(
                    fontFamily = FontFamily.Monospace,
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    color = colors.onSurfaceVariant,
                ),
                inlineCodeBackground = colors.surfaceVariant,
                footnoteStyle = typography.bodySmall.copy(color = colors.onSurfaceVariant),
                listBulletColor = colors.onSurfaceVariant,
                spoilerColor = colors.onSurfaceVariant,
                taskCheckedColor = colors.primary,
                taskUncheckedColor = colors.onSurfaceVariant,
                tableBorderColor = colors.outlineVariant,
                tableHeaderBackground = colors.surfaceVariant,
                dividerColor = colors.outlineVariant,
            )
        }
    }
}
