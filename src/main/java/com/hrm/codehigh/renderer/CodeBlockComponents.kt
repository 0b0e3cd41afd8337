/*
 * Renders the optional header of a code block as small monospaced text coloured from the theme.
 * The title uses the plain-code colour, and the lowercase language label uses the comment colour.
 * CodeBlockHeaderLabels stacks the two in a Column with 2dp spacing. Each piece returns early when
 * its string is blank, so a blank title or language simply drops out, and when both are blank
 * nothing is emitted.
 */
package com.hrm.codehigh.renderer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.hrm.codehigh.ast.TokenType
import com.hrm.codehigh.theme.CodeTheme

/**
 * Título do bloco: mesmo tom do código (PLAIN), fonte monoespaçada, peso médio.
 */
@Composable
fun CodeBlockTitle(
    title: String,
    theme: CodeTheme,
    modifier: Modifier = Modifier,
) {
    // Whitespace-only titles count as blank, so "  " draws nothing rather than an empty padded
    // line.
    if (title.isBlank()) return
    val style =
        TextStyle(
            color = theme.colorFor(TokenType.PLAIN).copy(alpha = 0.92f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace,
        )
    BasicText(
        text = title,
        modifier = modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        style = style,
    )
}

/**
 * Rótulo da linguagem em minúsculas, no tom de comentário (COMMENT).
 */
@Composable
fun LanguageLabel(
    language: String,
    theme: CodeTheme,
    modifier: Modifier = Modifier,
) {
    if (language.isBlank()) return
    val style =
        TextStyle(
            color = theme.colorFor(TokenType.COMMENT).copy(alpha = 0.7f),
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
        )
    // Lowercasing makes the label's case independent of the input, e.g. "Kotlin" shows as
    // "kotlin".
    BasicText(
        text = language.lowercase(),
        modifier = modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = style,
    )
}

/**
 * Preâmbulo com o título acima e a linguagem abaixo; nada é exibido se ambos estiverem em branco.
 */
@Composable
fun CodeBlockHeaderLabels(
    title: String,
    language: String,
    theme: CodeTheme,
    modifier: Modifier = Modifier,
) {
    // Without this check an empty Column would enter the layout. The children still make their own
    // blank checks, so title "" with language "Kotlin" shows only "kotlin".
    if (title.isBlank() && language.isBlank()) return
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The caller's modifier applies to the Column alone, and both children get the default
        // Modifier.
        CodeBlockTitle(title = title, theme = theme)
        LanguageLabel(language = language, theme = theme)
    }
}
