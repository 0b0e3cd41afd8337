/*
 * Supplies the dark palette that LocalCodeTheme falls back to when no theme is provided. Each
 * token type maps to one opaque colour, and because isDark is true, the inherited highlight and
 * diff backgrounds use their dark variants.
 */
package com.hrm.codehigh.theme

import androidx.compose.ui.graphics.Color
import com.hrm.codehigh.ast.TokenType

/**
 * One Dark Pro 主题。
 *
 * 深色配色方案。
 */
public object OneDarkProTheme : CodeTheme {

    /** @see CodeTheme.colorFor */
    override fun colorFor(type: TokenType): Color = when (type) {
        TokenType.KEYWORD     -> Color(0xFFC678DD)
        TokenType.STRING      -> Color(0xFF98C379)
        TokenType.NUMBER      -> Color(0xFFD19A66)
        TokenType.COMMENT     -> Color(0xFF5C6370)
        // OPERATOR and BUILTIN share this value, and NUMBER and CONSTANT share another, so each
        // pair renders alike.
        TokenType.OPERATOR    -> Color(0xFF56B6C2)
        TokenType.PUNCTUATION -> Color(0xFFABB2BF)
        TokenType.IDENTIFIER  -> Color(0xFFABB2BF)
        TokenType.TYPE        -> Color(0xFFE5C07B)
        TokenType.FUNCTION    -> Color(0xFF61AFEF)
        TokenType.VARIABLE    -> Color(0xFFE06C75)
        TokenType.CONSTANT    -> Color(0xFFD19A66)
        TokenType.ANNOTATION  -> Color(0xFFE5C07B)
        TokenType.DECORATOR   -> Color(0xFFE5C07B)
        TokenType.BUILTIN     -> Color(0xFF56B6C2)
        TokenType.PLAIN       -> Color(0xFFABB2BF)
    }

    /** @see CodeTheme.background */
    override val background: Color = Color(0xFF282C34)

    /** @see CodeTheme.isDark */
    override val isDark: Boolean = true
}
