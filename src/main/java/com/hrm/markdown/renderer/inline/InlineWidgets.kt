package com.hrm.markdown.renderer.inline

import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import com.hrm.codehigh.theme.CodeTheme
import com.hrm.latex.renderer.LatexRenderCache
import com.hrm.markdown.parser.ast.Spoiler
import com.hrm.markdown.renderer.MarkdownTheme
import com.hrm.markdown.runtime.MarkdownDirectiveRegistry

/**
 * Spoiler node — text rendered with background color, click to reveal.
 *
 * The underlying source text always remains present; only the decoration flips:
 * covered → `spoilerColor` text on `spoilerColor` background; revealed
 * → default body text on `spoilerColor` background.
 *
 * In the covered state `spoilerColor` is used for both `color` and `background`,
 * which yields a solid color block.
 */
@Composable
internal fun SpoilerContent(
    node: Spoiler,
    theme: MarkdownTheme,
    hostTextStyle: TextStyle,
    inlineContents: Map<String, InlineContentEntry>,
    // ── Render context (threaded down for nested rendering) ──
    directiveRegistry: MarkdownDirectiveRegistry,
    onLinkClick: ((String) -> Unit)?,
    onFootnoteClick: ((String) -> Unit)?,
    latexRenderCache: LatexRenderCache,
    density: Density,
    textMeasurer: TextMeasurer,
    inlineCodeTheme: CodeTheme,
) {
    // Keyed by `node` so each Spoiler call site has its own reveal flag (no two
    // spoilers share or steal state).
    var revealed by remember(node) { mutableStateOf(false) }
    // `rememberUpdatedState` so the inner `onLink` lambda remembered against the
    // first composition's `onLinkClick` still picks up later host updates.
    val currentOnLinkClick by rememberUpdatedState(onLinkClick)
    val currentOnFootnoteClick by rememberUpdatedState(onFootnoteClick)
    // Remembered without keys, so the lambda keeps one identity across recompositions and stays
    // out of the `nestedContent` keys; each call reads the latest host callback through the
    // updated state.
    val spoilerOnLink = remember<(String) -> Unit> { { url -> currentOnLinkClick?.invoke(url) } }
    val spoilerOnFootnote = remember<(String) -> Unit> { { label -> currentOnFootnoteClick?.invoke(label) } }
    // Any change to the reveal flag or a listed rendering input rebuilds the annotated string. The
    // click handler below only flips `revealed`, which is enough to trigger that rebuild.
    val nestedContent = remember(
        theme, node, revealed, hostTextStyle,
        directiveRegistry,
        latexRenderCache, density, textMeasurer, inlineCodeTheme,
    ) {
        buildAnnotatedString {
            if (revealed) {
                withStyle(SpanStyle(background = theme.spoilerColor)) {
                    renderInlineChildren(
                        this, node.children, theme, hostTextStyle, inlineContents,
                        directiveRegistry = directiveRegistry,
                        onLinkClick = spoilerOnLink,
                        onFootnoteClick = spoilerOnFootnote,
                        latexRenderCache = latexRenderCache,
                        density = density, textMeasurer = textMeasurer,
                        inlineCodeTheme = inlineCodeTheme,
                    )
                }
            } else {
                // The text color matches the background, which hides the glyphs. The text and
                // layout stay the same as in the revealed branch, so revealing only changes color.
                withStyle(SpanStyle(color = theme.spoilerColor, background = theme.spoilerColor)) {
                    renderInlineChildren(
                        this, node.children, theme, hostTextStyle, inlineContents,
                        directiveRegistry = directiveRegistry,
                        onLinkClick = spoilerOnLink,
                        onFootnoteClick = spoilerOnFootnote,
                        latexRenderCache = latexRenderCache,
                        density = density, textMeasurer = textMeasurer,
                        inlineCodeTheme = inlineCodeTheme,
                    )
                }
            }
        }
    }
    // Each click toggles the flag both ways, so a revealed spoiler can be covered again.
    BasicText(
        text = nestedContent,
        modifier = Modifier.clickable { revealed = !revealed },
        style = theme.bodyStyle,
    )
}

/** Ruby text render (furigana). */
@Composable
internal fun RubyTextContent(base: String, annotation: String, theme: MarkdownTheme) {
    // The annotation sits above the base, and whichever is narrower is centered over the other.
    androidx.compose.foundation.layout.Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The annotation is half the body size. For a 16sp body that gives 8sp text on a 9.6sp
        // line, which keeps it close to the base.
        BasicText(
            text = annotation,
            style = theme.bodyStyle.copy(
                fontSize = theme.bodyStyle.fontSize * 0.5f,
                lineHeight = theme.bodyStyle.fontSize * 0.6f,
            ),
        )
        // With a 16sp body, the base line height is 19.2sp.
        BasicText(
            text = base,
            style = theme.bodyStyle.copy(lineHeight = theme.bodyStyle.fontSize * 1.2f),
        )
    }
}
