package com.hrm.latex.renderer.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import com.hrm.latex.renderer.font.MathFontProvider

/** The font families formulas are drawn with. */
data class LatexFontFamilies(val main: FontFamily)

/** Serif, as the platform has no math font. */
fun defaultLatexFontFamilies(): LatexFontFamilies = LatexFontFamilies(FontFamily.Serif)

/** What one formula is measured and drawn with. */
data class RenderContext(
    val fontSize: TextUnit,
    val color: Color,
    val fontFamilies: LatexFontFamilies,
    val fontProvider: MathFontProvider,
    val lineBreaking: LineBreakingConfig,
)

/** The colours of [config]'s theme in the light or dark mode. */
fun resolveThemeColors(config: LatexConfig, isDarkTheme: Boolean): LatexThemeColors =
    when (val theme = config.theme) {
        is LatexTheme.Fixed -> theme.colors
        is LatexTheme.Adaptive -> if (isDarkTheme) theme.dark else theme.light
    }

fun LatexConfig.toContext(
    isDarkTheme: Boolean,
    fontFamilies: LatexFontFamilies,
    fontProvider: MathFontProvider,
): RenderContext = RenderContext(
    fontSize = fontSize,
    color = resolveThemeColors(this, isDarkTheme).color,
    fontFamilies = fontFamilies,
    fontProvider = fontProvider,
    lineBreaking = lineBreaking,
)
