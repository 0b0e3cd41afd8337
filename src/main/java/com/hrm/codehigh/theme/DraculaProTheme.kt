/*
 * Supplies a fixed dark palette for CodeTheme, with each token type mapped to one fully opaque
 * ARGB colour. Because isDark is true, the highlight and diff backgrounds inherited from the
 * interface use their dark variants.
 */
package com.hrm.codehigh.theme

import androidx.compose.ui.graphics.Color
import com.hrm.codehigh.ast.TokenType

/**
 * Dracula 主题。
 *
 * 暗色配色。
 */
public object DraculaProTheme : CodeTheme {

    /** @see CodeTheme.colorFor */
    override fun colorFor(type: TokenType): Color = when (type) {
        // With no else branch, the compiler requires this when to cover every TokenType value, so
        // a new token type needs a case here.
        TokenType.KEYWORD     -> Color(0xFFFF79C6) // pink
        TokenType.STRING      -> Color(0xFFF1FA8C) // yellow
        TokenType.NUMBER      -> Color(0xFFBD93F9) // purple
        TokenType.COMMENT     -> Color(0xFF6272A4) // comment
        TokenType.OPERATOR    -> Color(0xFFFF79C6) // pink
        TokenType.PUNCTUATION -> Color(0xFFF8F8F2) // foreground
        TokenType.IDENTIFIER  -> Color(0xFFF8F8F2) // foreground
        // TYPE, ANNOTATION, DECORATOR and BUILTIN all share one colour.
        TokenType.TYPE        -> Color(0xFF8BE9FD) // cyan
        TokenType.FUNCTION    -> Color(0xFF50FA7B) // green
        TokenType.VARIABLE    -> Color(0xFFFFB86C) // orange
        TokenType.CONSTANT    -> Color(0xFFBD93F9) // purple
        TokenType.ANNOTATION  -> Color(0xFF8BE9FD) // cyan
        TokenType.DECORATOR   -> Color(0xFF8BE9FD) // cyan
        TokenType.BUILTIN     -> Color(0xFF8BE9FD) // cyan
        TokenType.PLAIN       -> Color(0xFFF8F8F2) // foreground
    }

    /** @see CodeTheme.background */
    override val background: Color = Color(0xFF22212C)

    /** @see CodeTheme.isDark */
    override val isDark: Boolean = true
}
