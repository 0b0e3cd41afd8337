package com.hrm.latex.renderer.font

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import com.hrm.latex.renderer.model.LatexFontFamilies

/** The font family each part of a formula is drawn in. */
interface MathFontProvider {
    val main: FontFamily
}

object MathFontProviderFactory {
    fun create(fontFamilies: LatexFontFamilies): MathFontProvider = object : MathFontProvider {
        override val main: FontFamily = fontFamilies.main
    }
}

/** The font [mathFont] stands for; both kinds need no loading. */
@Composable
fun rememberResolvedMathFont(mathFont: MathFont): MathFont = mathFont
