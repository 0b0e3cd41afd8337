/*
 * Supplies a fixed light palette for CodeTheme on a white background, with every token colour
 * fully opaque. Because isDark is false, the inherited highlight and diff backgrounds use their
 * lighter-alpha light variants.
 */
package com.hrm.codehigh.theme

import androidx.compose.ui.graphics.Color
import com.hrm.codehigh.ast.TokenType

/**
 * GitHub Light 主题。
 *
 * 白色背景的浅色配色。
 */
public object GithubLightTheme : CodeTheme {

    /** @see CodeTheme.colorFor */
    override fun colorFor(type: TokenType): Color = when (type) {
        TokenType.KEYWORD     -> Color(0xFFCF222E)
        TokenType.STRING      -> Color(0xFF0A3069)
        TokenType.NUMBER      -> Color(0xFF0550AE)
        TokenType.COMMENT     -> Color(0xFF6E7781)
        // OPERATOR, PUNCTUATION, IDENTIFIER, VARIABLE and PLAIN share one value, so only the other
        // token types stand apart from plain text.
        TokenType.OPERATOR    -> Color(0xFF24292F)
        TokenType.PUNCTUATION -> Color(0xFF24292F)
        TokenType.IDENTIFIER  -> Color(0xFF24292F)
        TokenType.TYPE        -> Color(0xFF953800)
        TokenType.FUNCTION    -> Color(0xFF8250DF)
        TokenType.VARIABLE    -> Color(0xFF24292F)
        TokenType.CONSTANT    -> Color(0xFF0550AE)
        TokenType.ANNOTATION  -> Color(0xFF953800)
        TokenType.DECORATOR   -> Color(0xFF953800)
        TokenType.BUILTIN     -> Color(0xFF0550AE)
        TokenType.PLAIN       -> Color(0xFF24292F)
    }

    /** @see CodeTheme.background */
    override val background: Color = Color(0xFFFFFFFF)

    /** @see CodeTheme.isDark */
    override val isDark: Boolean = false
}
