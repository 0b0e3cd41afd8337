/*
 * Renders a parsed Markdown document as Compose UI. LorrevexMarkdown places the footnotes and
 * provides the footnote navigation state and the math runtime through composition locals.
 * MarkdownBlocks then lays the blocks out in a column, with gaps measured in body lines.
 * MarkdownBlockContent picks a layout for each block type and calls back into MarkdownBlocks for
 * quotes, list items and footnote definitions. Inline text goes through MarkdownTextBlock, which
 * builds an AnnotatedString from the spans and replaces inline formulas with inline content.
 * rememberInlineMath and toAnnotatedString must derive the same ids through mathSpanId, or the
 * formulas fall back to plain text.
 */
package org.lorrevex.markdown.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse
import com.hrm.latex.renderer.Latex
import org.lorrevex.clreq.ClreqProfile
import org.lorrevex.clreq.KinsokuLevel
import org.lorrevex.core.Ic
import org.lorrevex.core.ic
import org.lorrevex.markdown.MarkdownBlock
import org.lorrevex.markdown.MarkdownCodeBlock
import org.lorrevex.markdown.MarkdownCodeHighlighter
import org.lorrevex.markdown.MarkdownFootnoteDefinition
import org.lorrevex.markdown.MarkdownFootnotePlacement
import org.lorrevex.markdown.MarkdownHeading
import org.lorrevex.markdown.MarkdownImageBlock
import org.lorrevex.markdown.MarkdownListBlock
import org.lorrevex.markdown.MarkdownMathBlock
import org.lorrevex.markdown.MarkdownParagraph
import org.lorrevex.markdown.MarkdownQuote
import org.lorrevex.markdown.MarkdownRenderDocument
import org.lorrevex.markdown.MarkdownTable
import org.lorrevex.markdown.MarkdownText
import org.lorrevex.markdown.MarkdownTextMark
import org.lorrevex.markdown.MarkdownTextSpan
import org.lorrevex.markdown.MarkdownThematicBreak
import org.lorrevex.markdown.placeFootnotes
import org.lorrevex.math.compose.LorrevexMath
import org.lorrevex.math.compose.LorrevexMathFormula
import org.lorrevex.math.compose.rememberComposeMathTextRunProvider
import org.lorrevex.math.compose.resolveLorrevexMathFormula
import org.lorrevex.math.core.MathFaceId
import org.lorrevex.math.core.MathMode
import org.lorrevex.math.layout.MathComposeFontFace
import org.lorrevex.math.layout.MathLayoutEngine
import org.lorrevex.math.layout.MathLayoutOptions
import org.lorrevex.math.layout.MathTextRunProvider

/** Spacing around one heading level, in body lines. */
data class MarkdownHeadingLevelSpacing(
    val beforeBodyLines: Float,
    val afterBodyLines: Float,
)

/** Spacing around headings; [betweenBodyLines] separates two adjacent headings. */
data class MarkdownHeadingSpacing(
    val level1: MarkdownHeadingLevelSpacing = MarkdownHeadingLevelSpacing(1.5f, 0.75f),
    val level2: MarkdownHeadingLevelSpacing = MarkdownHeadingLevelSpacing(1.25f, 0.625f),
    val level3: MarkdownHeadingLevelSpacing = MarkdownHeadingLevelSpacing(1f, 0.5f),
    val level4: MarkdownHeadingLevelSpacing = MarkdownHeadingLevelSpacing(1f, 0.5f),
    val level5: MarkdownHeadingLevelSpacing = MarkdownHeadingLevelSpacing(1f, 0.5f),
    val level6: MarkdownHeadingLevelSpacing = MarkdownHeadingLevelSpacing(1f, 0.5f),
    val betweenBodyLines: Float = 0.5f,
) {
    /**
     * Maps a 1-based heading level to its spacing; every value outside 1..5, including 0, negative
     * levels and 7 or more, falls to level6.
     */
    fun level(level: Int): MarkdownHeadingLevelSpacing = when (level) {
        1 -> level1
        2 -> level2
        3 -> level3
        4 -> level4
        5 -> level5
        else -> level6
    }

    /** The gap before [nextLevel] or after [previousLevel]; null when neither block is a heading. */
    fun linesBetween(previousLevel: Int?, nextLevel: Int?): Float? = when {
        // Two adjacent headings use the single shared gap instead of adding one's after gap to the
        // other's before gap; with the defaults, an H2 followed by an H3 is 0.5 lines apart, not
        // 0.625 + 1.
        previousLevel != null && nextLevel != null -> betweenBodyLines
        // Only the following block is a heading, so its own before gap applies; with the defaults,
        // a paragraph followed by an H1 gets 1.5 lines.
        nextLevel != null -> level(nextLevel).beforeBodyLines
        // Only the preceding block is a heading, so its after gap applies; with the defaults, an
        // H2 followed by a paragraph gets 0.625 lines.
        previousLevel != null -> level(previousLevel).afterBodyLines
        else -> null
    }
}

/** Size of a heading level relative to the body. */
data class MarkdownHeadingScale(
    val fontSizeFromBody: Float,
    val lineHeightFromHeading: Float,
)

/**
 * Per-level size factors, indexed by level minus one; the six defaults shrink the font from 1.5
 * times the body at level 1 to 0.875 times at level 6.
 */
data class MarkdownHeadingScales(
    val scales: List<MarkdownHeadingScale> = listOf(
        MarkdownHeadingScale(1.5f, 1.25f),
        MarkdownHeadingScale(1.375f, 1.25f),
        MarkdownHeadingScale(1.25f, 1.3f),
        MarkdownHeadingScale(1.125f, 1.4f),
        MarkdownHeadingScale(1f, 1.5f),
        MarkdownHeadingScale(0.875f, 1.5f),
    ),
) {
    /**
     * The index is clamped, so level 0 or below takes the first scale and any level past the list
     * takes the last; with the defaults, level 9 gives index 5, (0.875, 1.5). The list must not be
     * empty, because coerceIn throws when lastIndex is -1.
     */
    fun level(level: Int): MarkdownHeadingScale = scales[(level - 1).coerceIn(0, scales.lastIndex)]
}

/** Text styles and spacing of a rendered Markdown document. */
data class MarkdownStyle(
    val body: TextStyle,
    val heading1: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    val heading2: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    val heading3: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    val heading4: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    val heading5: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    val heading6: TextStyle = TextStyle(fontWeight = FontWeight.Bold),
    val headingScales: MarkdownHeadingScales = MarkdownHeadingScales(),
    val headingSpacing: MarkdownHeadingSpacing = MarkdownHeadingSpacing(),
    val quoteText: TextStyle = TextStyle(),
    val footnote: TextStyle = TextStyle(),
    val code: TextStyle = TextStyle(fontFamily = FontFamily.Monospace),
    val demoteQuoteBlocks: Boolean = false,
    val blockSpacing: Dp = 16.dp,
    val compactBlockSpacing: Dp = 8.dp,
    val blockSpacingBodyLines: Float = 0.75f,
    val compactBlockSpacingBodyLines: Float = 0.375f,
    val displayBlockSpacing: Dp = 16.dp,
    val displayBlockSpacingBodyLines: Float = 0.75f,
    val tightListItemSpacing: Dp = 4.dp,
    val tightListItemSpacingBodyLines: Float = 0.125f,
    val listBlockSpacing: Dp = 8.dp,
    val listBlockSpacingBodyLines: Float = 0.5f,
    val listItemSpacing: Dp = 8.dp,
    val listItemSpacingBodyLines: Float = 0.25f,
    val listContentIndent: Ic = 2.ic,
    val listLongContentIndent: Ic = 2.ic,
    val listLongMeasureBreakpoint: Ic = 40.ic,
    val linkColor: Color = Color.Unspecified,
    val codeBackground: Color = Color.Unspecified,
    val quoteBarColor: Color = Color.Unspecified,
    val imageCornerRadius: Dp = 8.dp,
    val imageOutlineWidth: Dp = 0.dp,
    val imageOutlineColor: Color = Color.Transparent,
    val math: MarkdownMathStyle = MarkdownMathStyle(),
    val proseMeasure: MarkdownProseMeasure = MarkdownProseMeasure(),
)

/** A [MarkdownStyle] from the current Material theme: body 16sp, line height 1.6 times. */
@Composable
fun rememberMarkdownStyle(): MarkdownStyle {
    val colors = MaterialTheme.colorScheme
    val contentColor = LocalContentColor.current
    // Keyed on the color scheme and the content color, so the style is built again only when the
    // theme or the surrounding content color changes; 25.6sp is 16sp × 1.6.
    return remember(colors, contentColor) {
        MarkdownStyle(
            body = TextStyle(color = contentColor, fontSize = 16.sp, lineHeight = 25.6.sp),
            linkColor = colors.primary,
            codeBackground = colors.surfaceVariant,
            quoteBarColor = colors.outlineVariant,
            imageOutlineColor = colors.outlineVariant,
        )
    }
}

/** Composables that draw whole blocks; [image] draws image blocks. */
class MarkdownBlockSlots(
    val image: @Composable (block: MarkdownImageBlock, style: MarkdownStyle, onLinkClick: ((String) -> Unit)?) -> Unit,
)

/**
 * Sends every image block to DefaultMarkdownImageBlock with the style and link handler unchanged.
 */
val defaultMarkdownBlockSlots: MarkdownBlockSlots = MarkdownBlockSlots(
    image = { block, style, onLinkClick -> DefaultMarkdownImageBlock(block, style, onLinkClick) },
)

/** Inline content drawn in place of a span (e.g. an inline formula). */
class MarkdownInlineContent(
    val widthEm: Float,
    val heightEm: Float,
    val content: @Composable (String) -> Unit,
)

/** A decoration drawn under a span. */
data class MarkdownInlineDecoration(val color: Color, val cornerRadius: Dp = 2.dp)

/** Hooks that replace how inline spans are drawn; [inlineMath] draws inline formulas. */
interface MarkdownInlineSlots {
    // The default returns null for every formula, which makes rememberInlineMath fall back to the
    // math runtime.
    fun inlineMath(tex: String): MarkdownInlineContent? = null
}

/** Draws inline spans as styled text. */
object DefaultMarkdownInlineSlots : MarkdownInlineSlots

/** The formula runtime; null draws formulas through [Latex]. Formulas are measured by [textRunProvider]. */
class MarkdownMathRuntime internal constructor(
    private val face: MathComposeFontFace,
    private val textRunProvider: MathTextRunProvider,
) {
    /**
     * Built once for each runtime instance and shared by every formula call; the same face and
     * provider are also handed to resolveLorrevexMathFormula on each call.
     */
    private val engine = MathLayoutEngine(face, textRunProvider = textRunProvider)

    /** [tex] laid out in [mode] at [fontSizePx]; a display fills [displayWidthPx]. */
    fun formula(tex: String, mode: MathMode, fontSizePx: Float, color: Color, displayWidthPx: Float? = null): LorrevexMathFormula =
        resolveLorrevexMathFormula(
            engine, tex, MathLayoutOptions(mode = mode, fontSizePx = fontSizePx, displayWidthPx = displayWidthPx),
            face, textRunProvider, color,
        )
}

/** A [MarkdownMathRuntime] measuring formulas in [style]'s body text. */
@Composable
fun rememberMarkdownMathRuntime(style: MarkdownStyle): MarkdownMathRuntime {
    // The body style is passed with its line height unset, so the paragraph line height does not
    // reach the text run provider.
    val provider = rememberComposeMathTextRunProvider(style.body.copy(lineHeight = TextUnit.Unspecified), LocalDensity.current)
    // Keyed on the provider and the chosen math font, so changing the font builds a new runtime;
    // the face id is the enum constant's name, e.g. "StixTwoMath".
    return remember(provider, style.math.font) {
        MarkdownMathRuntime(MathComposeFontFace(MathFaceId(style.math.font.name)), provider)
    }
}

/**
 * Defaults to null outside LorrevexMarkdown. There, display formulas go through Latex, and inline
 * formulas without a slot get no inline content, so they stay as text. Because it is static, a new
 * value recomposes the whole subtree it is provided to.
 */
private val LocalMarkdownMathRuntime: ProvidableCompositionLocal<MarkdownMathRuntime?> =
    staticCompositionLocalOf { null }

/** Math font families packaged for formulas. */
enum class MarkdownMathFont {
    LeteSansMath,
    StixTwoMath,
}

internal val LocalMarkdownDeferredLayout: ProvidableCompositionLocal<MarkdownDeferredLayout?> =
    compositionLocalOf { null }

/**
 * Holds the key of the innermost enclosing MarkdownSelectionScope, or null when there is none.
 */
private val LocalMarkdownSelectionKey: ProvidableCompositionLocal<String?> =
    staticCompositionLocalOf { null }

/** Keys a block, or a [part] of it, for selection. */
fun markdownSelectionKey(blockKey: String, part: String? = null): String =
    if (part == null) blockKey else "$blockKey/$part"

/** Marks [content] as the selection fragment [key]. */
@Composable
fun MarkdownSelectionScope(key: String, content: @Composable () -> Unit) {
    // Nested scopes override the outer key for their own content only.
    CompositionLocalProvider(LocalMarkdownSelectionKey provides key, content = content)
}

/** The selectable fragments of [blocks], in reading order: one key per block. */
fun markdownSelectionFragments(blocks: List<MarkdownBlock>): List<String> =
    blocks.map { it.metadata.key }

/** Opens a trace section; pairs with [endMarkdownTraceSection]. */
fun beginMarkdownTraceSection(name: String) {
    // Android's Trace rejects section names longer than 127 characters, so longer names are cut to
    // fit instead of failing.
    android.os.Trace.beginSection(name.take(127))
}

fun endMarkdownTraceSection() {
    // Closes the section most recently opened on the calling thread, so each call must be on the
    // same thread as its matching begin.
    android.os.Trace.endSection()
}

/**
 * Draws [document]'s blocks in a column, with footnotes placed by [footnotePlacement]. The text is
 * laid out by Compose's paragraph layout (Android's line breaker), not a CJK engine.
 */
@Composable
fun LorrevexMarkdown(
    document: MarkdownRenderDocument,
    modifier: Modifier = Modifier,
    style: MarkdownStyle = rememberMarkdownStyle(),
    slots: MarkdownBlockSlots = defaultMarkdownBlockSlots,
    inlineSlots: MarkdownInlineSlots = DefaultMarkdownInlineSlots,
    onLinkClick: ((String) -> Unit)? = null,
    onFootnoteClick: ((String) -> Unit)? = null,
    footnotePlacement: MarkdownFootnotePlacement = MarkdownFootnotePlacement.AfterBlock,
    codeHighlighter: MarkdownCodeHighlighter = org.lorrevex.markdown.DefaultMarkdownCodeHighlighter,
) {
    // Footnote placement runs again only when the document or the placement changes; the resulting
    // list, not document's own blocks, is what gets drawn.
    val blocks = remember(document, footnotePlacement) { document.placeFootnotes(footnotePlacement) }
    val ownNavigation = rememberMarkdownFootnoteNavigationState()
    // The own state is always remembered, because remember calls must not be conditional. It is
    // used only when no enclosing provider supplies one, so a document nested in another shares
    // the outer navigation state.
    val footnoteNavigation = LocalMarkdownFootnoteNavigationState.current ?: ownNavigation
    // Without a handler of its own, a footnote reference scrolls to its definition.
    val footnoteClick = onFootnoteClick ?: { label: String -> footnoteNavigation.navigateTo(label); Unit }
    // May be null; then no extra modifier is added and MarkdownBlocks records no heights.
    val deferredLayoutRun = rememberDeferredMarkdownLayout(blocks, style, inlineSlots)
    CompositionLocalProvider(
        LocalMarkdownFootnoteNavigationState provides footnoteNavigation,
        LocalMarkdownMathRuntime provides rememberMarkdownMathRuntime(style),
    ) {
        // The deferred run's modifier is appended after the caller's, so it sees the caller's size
        // constraints.
        MarkdownBlocks(
            blocks, modifier.then(deferredLayoutRun?.modifier ?: Modifier), style, slots, inlineSlots, onLinkClick,
            footnoteClick, codeHighlighter, deferredLayoutRun?.measuredHeightsPx,
        )
    }
}

@Composable
private fun MarkdownBlocks(
    blocks: List<MarkdownBlock>,
    modifier: Modifier,
    style: MarkdownStyle,
    slots: MarkdownBlockSlots,
    inlineSlots: MarkdownInlineSlots,
    onLinkClick: ((String) -> Unit)?,
    onFootnoteClick: ((String) -> Unit)?,
    codeHighlighter: MarkdownCodeHighlighter,
    measuredHeightsPx: MutableMap<Pair<Int, Any>, Int>? = null,
) {
    // The unit for every gap below: the body line height in dp, or the body font size when
    // bodyLineHeightSpOrNull returns null.
    val bodyLine = with(LocalDensity.current) {
        (style.bodyLineHeightSpOrNull() ?: style.body.fontSize).toDp()
    }
    Column(modifier) {
        // A spacer goes before every block except the first, so no gap is added above or below the
        // whole column.
        blocks.forEachIndexed { index, block ->
            if (index > 0) {
                val previous = blocks[index - 1]
                // The heading rule takes precedence; when it gives null, two consecutive lists use
                // the list gap and every other pair uses the block gap. With the 25.6sp body and a
                // font scale of 1, the 0.75-line block gap is 19.2dp.
                val baseGap = style.headingGapBodyLines(previous, block)
                    ?: if (previous is MarkdownListBlock && block is MarkdownListBlock) {
                        style.listBlockSpacingBodyLines
                    } else {
                        style.blockSpacingBodyLines
                    }
                val display = block is MarkdownMathBlock || block is MarkdownImageBlock
                // Math and image blocks get at least the display gap, and only before them: a base
                // gap of 0.5 before a math block becomes max(0.5, 0.75) = 0.75 with the defaults.
                val gap = maxOf(baseGap, if (display) style.displayBlockSpacingBodyLines else 0f)
                Spacer(Modifier.height(bodyLine * gap))
            }
            // Each block's selection key is its metadata key, in the same order that
            // markdownSelectionFragments lists them.
            MarkdownSelectionScope(block.metadata.key) {
                // The deferred layout worker, when it runs, reads each top-level block's height.
                val measured = measuredHeightsPx?.let { heights ->
                    Modifier.onSizeChanged { heights[index to block.metadata.key] = it.height }
                } ?: Modifier
                // The measuring Box wraps the whole block content. Heights are keyed by index and
                // key together, so a different block at the same position gets its own entry.
                // Nested calls pass no map, so only top-level blocks are recorded.
                Box(measured) {
                    MarkdownBlockContent(block, style, slots, inlineSlots, onLinkClick, onFootnoteClick, codeHighlighter)
                }
            }
        }
    }
}

@Composable
private fun MarkdownBlockContent(
    block: MarkdownBlock,
    style: MarkdownStyle,
    slots: MarkdownBlockSlots,
    inlineSlots: MarkdownInlineSlots,
    onLinkClick: ((String) -> Unit)?,
    onFootnoteClick: ((String) -> Unit)?,
    codeHighlighter: MarkdownCodeHighlighter,
) {
    when (block) {
        is MarkdownParagraph ->
            MarkdownTextBlock(block.text, style.body, style, inlineSlots, onLinkClick, onFootnoteClick)
        is MarkdownHeading ->
            MarkdownTextBlock(block.text, style.heading(block.level), style, inlineSlots, onLinkClick, onFootnoteClick)
        is MarkdownQuote -> {
            // Without a configured bar color, the bar is drawn in the content color at 30% alpha.
            val barColor = style.quoteBarColor.takeOrElse { LocalContentColor.current.copy(alpha = 0.3f) }
            // IntrinsicSize.Min gives the row a bounded height taken from its content, which lets
            // the bar's fillMaxHeight stretch to the full height of the quoted blocks.
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                Box(Modifier.width(3.dp).fillMaxHeight().background(barColor))
                Spacer(Modifier.width(12.dp))
                // The quoted blocks take the width left after the 3dp bar and the 12dp gap, and
                // are drawn in quoteContentStyle.
                MarkdownBlocks(
                    block.blocks, Modifier.weight(1f), style.quoteContentStyle(), slots, inlineSlots,
                    onLinkClick, onFootnoteClick, codeHighlighter,
                )
            }
        }
        is MarkdownListBlock -> Column(Modifier.fillMaxWidth()) {
            // In lists the unit is the body font size rather than the line height: a 16sp body
            // with the 0.25-line item gap gives 4dp between items, and each marker reserves at
            // least 32dp.
            val bodyLine = with(LocalDensity.current) { style.body.fontSize.toDp() }
            block.items.forEachIndexed { index, item ->
                if (index > 0) Spacer(Modifier.height(bodyLine * style.listItemSpacingBodyLines))
                Row(Modifier.fillMaxWidth()) {
                    // Ordered markers count up from block.start: with start 3, the third item
                    // (index 2) shows "5."; unordered items show a bullet.
                    val marker = if (block.ordered) "${block.start + index}." else "\u2022"
                    Text(marker, style = style.body, modifier = Modifier.widthIn(min = bodyLine * 2))
                    // Each item is a list of blocks drawn recursively with the same style, so
                    // items can hold paragraphs, nested lists or code.
                    MarkdownBlocks(
                        item, Modifier.weight(1f), style, slots, inlineSlots, onLinkClick,
                        onFootnoteClick, codeHighlighter,
                    )
                }
            }
        }
        is MarkdownCodeBlock -> {
            // Without a configured code background, the background is the content color at 8%
            // alpha.
            val background = style.codeBackground.takeOrElse { LocalContentColor.current.copy(alpha = 0.08f) }
            // Highlighting runs again only when the block or the highlighter changes, not on every
            // recomposition.
            val tokens = remember(block, codeHighlighter) { codeHighlighter.highlight(block.code, block.language) }
            val colors = MaterialTheme.colorScheme
            // Token ranges are offsets into block.code. Four role names map to theme colors; any
            // other role is left in the default text color.
            val annotated = remember(block, tokens, colors) {
                buildAnnotatedString {
                    append(block.code)
                    tokens.forEach { token ->
                        val color = when (token.role) {
                            "keyword" -> colors.primary
                            "string" -> colors.tertiary
                            "comment" -> colors.outline
                            "number" -> colors.secondary
                            else -> null
                        }
                        if (color != null) addStyle(SpanStyle(color = color), token.range.start, token.range.end)
                    }
                }
            }
            // Modifier order matters here: the background comes before horizontalScroll, so it
            // stays fixed while long lines scroll, and the padding sits inside the scroll, so it
            // moves with the code.
            Box(
                Modifier.fillMaxWidth()
                    .background(background, RoundedCornerShape(8.dp))
                    .horizontalScroll(rememberScrollState())
                    .padding(12.dp),
            ) {
                // The code style is merged over the body style, then sized to 0.875 of the body; a
                // 16sp body gives 14sp code.
                Text(annotated, style = style.body.merge(style.code).copy(fontSize = style.body.fontSize * 0.875f))
            }
        }
        is MarkdownMathBlock -> MarkdownMathDisplay(block.tex, style)
        is MarkdownImageBlock -> slots.image(block, style, onLinkClick)
        is MarkdownThematicBreak -> HorizontalDivider()
        is MarkdownTable -> Column(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
            block.rows.forEachIndexed { rowIndex, row ->
                Row {
                    row.forEach { cell ->
                        val cellStyle = if (block.hasHeader && rowIndex == 0) {
                            style.body.copy(fontWeight = FontWeight.Bold)
                        } else {
                            style.body
                        }
                        // Each cell is at least 64dp wide plus its padding; the whole table
                        // scrolls horizontally when the rows are wider than the screen.
                        Box(Modifier.widthIn(min = 64.dp).padding(horizontal = 8.dp, vertical = 4.dp)) {
                            MarkdownTextBlock(cell, cellStyle, style, inlineSlots, onLinkClick, onFootnoteClick)
                        }
                    }
                }
            }
        }
        is MarkdownFootnoteDefinition -> {
            val navigation = LocalMarkdownFootnoteNavigationState.current
            val requester = remember { BringIntoViewRequester() }
            // Registers this definition's requester under its label whenever a navigation state
            // exists. The effect runs again if the navigation state, the block or the requester
            // changes, and the previous result is disposed first.
            DisposableEffect(navigation, block, requester) {
                navigation?.registerDefinition(block.label, requester)
                FootnoteDefinitionDisposable(navigation, block, requester)
            }
            // bringIntoViewRequester ties the requester to this row, so a bringIntoView call on it
            // scrolls the row into view.
            MarkdownFootnoteDefinitionRow(
                block, Modifier.bringIntoViewRequester(requester), style, slots, inlineSlots, onLinkClick,
                onFootnoteClick, codeHighlighter,
            )
        }
    }
}

@Composable
private fun MarkdownFootnoteDefinitionRow(
    block: MarkdownFootnoteDefinition,
    modifier: Modifier,
    style: MarkdownStyle,
    slots: MarkdownBlockSlots,
    inlineSlots: MarkdownInlineSlots,
    onLinkClick: ((String) -> Unit)?,
    onFootnoteClick: ((String) -> Unit)?,
    codeHighlighter: MarkdownCodeHighlighter,
) {
    Row(modifier.fillMaxWidth()) {
        // One style serves the bracketed label and, as the body style, the nested blocks, so
        // paragraphs inside a footnote match the label's text.
        val footnoteStyle = style.footnoteContentTextStyle()
        Text("[${block.label}]", style = footnoteStyle, modifier = Modifier.padding(end = 8.dp))
        MarkdownBlocks(
            block.blocks, Modifier.weight(1f), style.copy(body = footnoteStyle), slots, inlineSlots,
            onLinkClick, onFootnoteClick, codeHighlighter,
        )
    }
}

/** Draws inline [text] with its marks: links call [onLinkClick], footnote references [onFootnoteClick]. */
@Composable
fun MarkdownTextBlock(
    text: MarkdownText,
    style: TextStyle,
    markdownStyle: MarkdownStyle,
    inlineSlots: MarkdownInlineSlots,
    onLinkClick: ((String) -> Unit)?,
    onFootnoteClick: ((String) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val linkColor = markdownStyle.linkColor.takeOrElse { MaterialTheme.colorScheme.primary }
    // Same fallback as code blocks: the content color at 8% alpha when no code background is set.
    val codeBackground = markdownStyle.codeBackground.takeOrElse { LocalContentColor.current.copy(alpha = 0.08f) }
    val inlineMath = rememberInlineMath(text, style, markdownStyle, inlineSlots)
    // Rebuilt whenever the text, the colors, either callback or the inline content map changes.
    // Only ids present in the map become placeholders.
    val annotated = remember(text, linkColor, codeBackground, onLinkClick, onFootnoteClick, inlineMath) {
        text.toAnnotatedString(linkColor, codeBackground, onLinkClick, onFootnoteClick, inlineMath.keys)
    }
    // The inline content map must use the same ids as the annotated string. The clreq strictness
    // replaces whatever line-break setting the given style had.
    Text(annotated, modifier = modifier, style = style.copy(lineBreak = clreqLineBreak), inlineContent = inlineMath)
}

/**
 * The id depends only on the span's start offset; a formula starting at offset 12 gets "math:12".
 */
private fun mathSpanId(span: MarkdownTextSpan): String = "math:${span.range.start}"

/** Inline formulas of [text] as inline content, keyed by [mathSpanId]; spans without one stay text. */
@Composable
private fun rememberInlineMath(
    text: MarkdownText,
    style: TextStyle,
    markdownStyle: MarkdownStyle,
    inlineSlots: MarkdownInlineSlots,
): Map<String, InlineTextContent> {
    val runtime = LocalMarkdownMathRuntime.current
    val density = LocalDensity.current
    // Color falls back from the math style to the text style, then to the content color.
    val color = markdownStyle.math.color.takeOrElse { style.color.takeOrElse { LocalContentColor.current } }
    // Inline formulas use the math inline size when set, otherwise the text's own font size,
    // converted to pixels.
    val fontSizePx = with(density) { markdownStyle.math.inlineFontSize.takeOrElse { style.fontSize }.toPx() }
    return remember(text, runtime, inlineSlots, density, color, fontSizePx) {
        // Only math spans are considered. A span for which neither a slot nor the runtime yields
        // content is dropped from the map, so its TeX stays ordinary text.
        text.spans.filter { it.mark == MarkdownTextMark.Math }.mapNotNull { span ->
            val tex = text.text.substring(span.range.start, span.range.end)
            val slot = inlineSlots.inlineMath(tex)
            val content = if (slot != null) {
                // Slot sizes are in em, so they scale with the surrounding font size; the
                // placeholder is centred vertically on the text.
                InlineTextContent(Placeholder(slot.widthEm.em, slot.heightEm.em, PlaceholderVerticalAlign.TextCenter)) {
                    slot.content(it)
                }
            } else {
                // Without a runtime, or when the formula has no presentation metrics, this span
                // gets no inline content.
                val formula = runtime?.formula(tex, MathMode.Inline, fontSizePx, color) ?: return@mapNotNull null
                val metrics = formula.presentationMetrics() ?: return@mapNotNull null
                // The formula's metrics are converted to sp because Placeholder takes text units;
                // 32px wide at density 2 and font scale 1 becomes 16sp.
                val placeholder = with(density) {
                    Placeholder(metrics.width.toSp(), metrics.height.toSp(), PlaceholderVerticalAlign.TextCenter)
                }
                // The trailing lambda draws the raw TeX as text.
                InlineTextContent(placeholder) { LorrevexMath(formula) { Text(tex) } }
            }
            mathSpanId(span) to content
        }.toMap()
    }
}

/** A display formula through the math runtime, centred in the block's width; without one, through [Latex]. */
@Composable
private fun MarkdownMathDisplay(tex: String, style: MarkdownStyle) {
    val runtime = LocalMarkdownMathRuntime.current
    val latex: @Composable () -> Unit = {
        Box(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) { Latex(tex) }
    }
    // With no runtime, the formula goes straight to Latex, in a row that scrolls horizontally when
    // the formula is too wide.
    if (runtime == null) return latex()
    val density = LocalDensity.current
    val color = style.math.color.takeOrElse { style.body.color.takeOrElse { LocalContentColor.current } }
    // The display size is the explicit one when set, otherwise the body size times the display
    // scale; a 16sp body at scale 1.25 gives 20sp.
    val fontSizePx = with(density) {
        style.math.displayFontSize.takeOrElse { style.body.fontSize * style.math.displayScale }.toPx()
    }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The width is passed only when it is bounded and positive. Under an unbounded width, such
        // as inside a horizontal scroll, the formula is laid out with no display width.
        val widthPx = constraints.maxWidth.takeIf { constraints.hasBoundedWidth && it > 0 }?.toFloat()
        // The formula is resolved again when the available width changes, for example after a
        // rotation.
        val formula = remember(runtime, tex, fontSizePx, color, widthPx) {
            runtime.formula(tex, MathMode.Display, fontSizePx, color, widthPx)
        }
        LorrevexMath(formula, Modifier.fillMaxWidth()) { latex() }
    }
}

/**
 * Android's line breaker with the strictness of the mainland clreq profile's kinsoku level:
 * closing and pause-or-stop marks never start a line, opening marks never end one.
 */
private val clreqLineBreak: LineBreak = LineBreak.Paragraph.copy(
    strictness = when (ClreqProfile.MainlandHorizontal.kinsoku.resolve(measureEm = 0f).level) {
        // The profile's kinsoku level maps onto Android's strictness: None becomes Loose, Strict
        // stays Strict, and every other level becomes Normal. This top-level val is evaluated
        // once, so the choice is fixed for the process.
        KinsokuLevel.None -> LineBreak.Strictness.Loose
        KinsokuLevel.Strict -> LineBreak.Strictness.Strict
        else -> LineBreak.Strictness.Normal
    },
)

/**
 * Works in two passes: the first assembles the characters, placing inline formulas; the second
 * styles ranges on the finished text.
 */
private fun MarkdownText.toAnnotatedString(
    linkColor: Color,
    codeBackground: Color,
    onLinkClick: ((String) -> Unit)?,
    onFootnoteClick: ((String) -> Unit)?,
    inlineContentIds: Set<String>,
): AnnotatedString = buildAnnotatedString {
    // A formula drawn as inline content keeps its TeX as the alternate text, so offsets stay put.
    var appended = 0
    // Only spans that received inline content become placeholders, in order of start offset. A
    // span starting inside one already placed, such as [4,7) after [2,5), is skipped, and its
    // characters arrive with the plain text.
    spans.filter { mathSpanId(it) in inlineContentIds }.sortedBy { it.range.start }.forEach { span ->
        if (span.range.start < appended) return@forEach
        append(text.substring(appended, span.range.start))
        appendInlineContent(mathSpanId(span), text.substring(span.range.start, span.range.end))
        appended = span.range.end
    }
    // The remainder is appended, so the result is exactly as long as text and every span offset in
    // the second pass still points at the same characters.
    append(text.substring(appended))
    for (span in spans) {
        // Offsets are clamped to the text length, so a span reaching past the end is cut short
        // instead of failing.
        val start = span.range.start.coerceAtMost(text.length)
        val end = span.range.end.coerceAtMost(text.length)
        // Every span is styled, including formulas drawn as placeholders, whose alternate text
        // gets the code look. Links and footnote references stay styled and clickable when their
        // callback is null; the click simply does nothing.
        when (val mark = span.mark) {
            MarkdownTextMark.Strong -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
            MarkdownTextMark.Emphasis -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
            MarkdownTextMark.Strikethrough ->
                addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), start, end)
            MarkdownTextMark.Code, MarkdownTextMark.Math ->
                addStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = codeBackground), start, end)
            is MarkdownTextMark.Link -> addLink(
                LinkAnnotation.Clickable(
                    tag = mark.destination,
                    styles = TextLinkStyles(SpanStyle(color = linkColor)),
                ) { onLinkClick?.invoke(mark.destination) },
                start,
                end,
            )
            is MarkdownTextMark.FootnoteReference -> addLink(
                LinkAnnotation.Clickable(
                    tag = mark.label,
                    styles = TextLinkStyles(SpanStyle(color = linkColor)),
                ) { onFootnoteClick?.invoke(mark.label) },
                start,
                end,
            )
        }
    }
}

/**
 * Returns the receiver unless it is Color.Unspecified; block runs only in that case.
 */
private inline fun Color.takeOrElse(block: () -> Color): Color = if (this == Color.Unspecified) block() else this
