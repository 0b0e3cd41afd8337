package com.hrm.latex.renderer.font

import androidx.compose.ui.text.font.FontFamily
import com.hrm.latex.renderer.model.LatexFontFamilies

/** The font formulas are drawn with. */
sealed interface MathFont {
    /** The families of an app-supplied font, or null for the default. */
    fun fontFamiliesOrNull(): LatexFontFamilies?

    /** The platform's default font. */
    data object Default : MathFont {
        override fun fontFamiliesOrNull(): LatexFontFamilies? = null
    }

    /** A font family supplied by the app. */
    data class Family(val fontFamily: FontFamily) : MathFont {
        override fun fontFamiliesOrNull(): LatexFontFamilies = LatexFontFamilies(fontFamily)
    }
}
