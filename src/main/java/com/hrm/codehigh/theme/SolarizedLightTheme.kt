package com.hrm.codehigh.theme

import androidx.compose.ui.graphics.Color
import com.hrm.codehigh.ast.TokenType

/**
 * Solarized Light 主题。
 *
 * 浅色配色方案。
 */
public object SolarizedLightTheme : CodeTheme {

    /** @see CodeTheme.colorFor */
    override fun colorFor(type: TokenType): Color = when (type) {
        TokenType.KEYWORD     -> Color(0xFF859900) // green
        TokenType.STRING      -> Color(0xFF2AA198) // cyan
        TokenType.NUMBER      -> Color(0xFFD33682) // magenta
        // Comments use a lighter tone than the base00 body text, so they recede.
        TokenType.COMMENT     -> Color(0xFF93A1A1) // base1 (lighter)
        TokenType.OPERATOR    -> Color(0xFF657B83) // base00
        TokenType.PUNCTUATION -> Color(0xFF657B83) // base00
        TokenType.IDENTIFIER  -> Color(0xFF657B83) // base00
        // TYPE, ANNOTATION and DECORATOR share orange and differ only by text.
        TokenType.TYPE        -> Color(0xFFCB4B16) // orange
        TokenType.FUNCTION    -> Color(0xFF268BD2) // blue
        TokenType.VARIABLE    -> Color(0xFF657B83) // base00
        TokenType.CONSTANT    -> Color(0xFFD33682) // magenta
        TokenType.ANNOTATION  -> Color(0xFFCB4B16) // orange
        TokenType.DECORATOR   -> Color(0xFFCB4B16) // orange
        TokenType.BUILTIN     -> Color(0xFF268BD2) // blue
        // PLAIN is the safeColorFor fallback and matches IDENTIFIER, so unstyled text looks like
        // ordinary names.
        TokenType.PLAIN       -> Color(0xFF657B83) // base00
    }

    /** @see CodeTheme.background */
    override val background: Color = Color(0xFFFDF6E3)

    /** @see CodeTheme.isDark */
    override val isDark: Boolean = false
}
