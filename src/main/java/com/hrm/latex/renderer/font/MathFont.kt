package com.hrm.latex.renderer.font

import androidx.compose.ui.text.font.FontFamily

/** The font formulas are drawn with. */
sealed interface MathFont {
    /** The platform's default font. */
    data object Default : MathFont

    /** A font family supplied by the app. */
    data class Family(val fontFamily: FontFamily) : MathFont
}
