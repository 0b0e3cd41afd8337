/*
 * Extension functions that turn a MarkdownStyle or TextStyle into scaled or fully resolved
 * variants for rendering. Spacing helpers multiply line-based gaps by one factor. The text helpers
 * first require an sp body font size. Against it they resolve each heading, quote or footnote size
 * given in em or left unspecified into concrete sp values. Each resolved style is the body style
 * merged with the element's own style, with the resolved size and line height copied over the
 * merge.
 */
package org.lorrevex.markdown.compose

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import org.lorrevex.markdown.MarkdownBlock
import org.lorrevex.markdown.MarkdownHeading

/**
 * Applies one factor to every spacing field, including each heading level's before and after gaps
 * and the gap between headings. A scale of 0 collapses all spacing to zero; NaN, infinite or
 * negative values throw.
 */
fun MarkdownStyle.withBlockSpacingScale(scale: Float): MarkdownStyle {
    require(scale.isFinite() && scale >= 0f) {
        "scale must be finite and non-negative"
    }

    return copy(
        blockSpacing = blockSpacing * scale,
        compactBlockSpacing = compactBlockSpacing * scale,
        blockSpacingBodyLines = blockSpacingBodyLines * scale,
        compactBlockSpacingBodyLines = compactBlockSpacingBodyLines * scale,
        displayBlockSpacing = displayBlockSpacing * scale,
        displayBlockSpacingBodyLines = displayBlockSpacingBodyLines * scale,
        tightListItemSpacing = tightListItemSpacing * scale,
        tightListItemSpacingBodyLines = tightListItemSpacingBodyLines * scale,
        listBlockSpacing = listBlockSpacing * scale,
        listBlockSpacingBodyLines = listBlockSpacingBodyLines * scale,
        listItemSpacing = listItemSpacing * scale,
        listItemSpacingBodyLines = listItemSpacingBodyLines * scale,
        headingSpacing = headingSpacing.copy(
            level1 = headingSpacing.level1.scaled(scale),
            level2 = headingSpacing.level2.scaled(scale),
            level3 = headingSpacing.level3.scaled(scale),
            level4 = headingSpacing.level4.scaled(scale),
            level5 = headingSpacing.level5.scaled(scale),
            level6 = headingSpacing.level6.scaled(scale),
            betweenBodyLines = headingSpacing.betweenBodyLines * scale,
        ),
    )
}

/**
 * Only the before and after gaps are scaled; any other fields keep their copied values.
 */
private fun MarkdownHeadingLevelSpacing.scaled(scale: Float): MarkdownHeadingLevelSpacing {
    return copy(
        beforeBodyLines = beforeBodyLines * scale,
        afterBodyLines = afterBodyLines * scale,
    )
}

/**
 * Example: 16.sp with fontSizeScale 1.25 and lineHeightFromFontSize 1.5 gives a 20.sp font and a
 * 30.sp line height; any earlier lineHeight is replaced.
 */
fun TextStyle.withMarkdownReadingScale(
    fontSizeScale: Float,
    lineHeightFromFontSize: Float,
): TextStyle {
    require(fontSizeScale.isFinite() && fontSizeScale > 0f) {
        "fontSizeScale must be finite and positive"
    }
    require(lineHeightFromFontSize.isFinite() && lineHeightFromFontSize > 0f) {
        "lineHeightFromFontSize must be finite and positive"
    }
    // The raw value is multiplied and rewrapped as sp, so an em value here would be read as if it
    // were sp.
    require(fontSize.isSp) {
        "TextStyle.fontSize must be sp so Markdown reading scale has a stable body basis"
    }

    val scaledFontSize = (fontSize.value * fontSizeScale).sp
    return copy(
        fontSize = scaledFontSize,
        lineHeight = (scaledFontSize.value * lineHeightFromFontSize).sp,
    )
}

/**
 * Levels outside 1..5, including 0 or negative levels, take the heading6 style, while
 * headingScales.level still receives the raw level. Example: with a 16.sp body and a 2.em heading,
 * the size is 32.sp, and a 1.2.em line height becomes 38.4.sp. When unspecified, the size is body
 * times fontSizeFromBody.
 */
fun MarkdownStyle.heading(level: Int): TextStyle {
    val headingStyle = when (level) {
        1 -> heading1
        2 -> heading2
        3 -> heading3
        4 -> heading4
        5 -> heading5
        else -> heading6
    }
    val scale = headingScales.level(level)
    val bodyFontSize = requireSp(body.fontSize, "MarkdownStyle.body.fontSize")
    val headingFontSize = headingStyle.fontSize
        .resolveAgainst(
            base = bodyFontSize,
            fallback = bodyFontSize * scale.fontSizeFromBody,
            label = "MarkdownStyle.heading$level.fontSize",
        )
    val headingLineHeight = headingStyle.lineHeight
        .resolveAgainst(
            base = headingFontSize,
            fallback = headingFontSize * scale.lineHeightFromHeading,
            label = "MarkdownStyle.heading$level.lineHeight",
        )
    // The copy after the merge makes the resolved sp values win over whatever em or unspecified
    // units the merge kept.
    return body.merge(headingStyle).copy(
        fontSize = headingFontSize,
        lineHeight = headingLineHeight,
    )
}

/**
 * A block that is not a heading passes a null level, and linesBetween decides the gap for that
 * pair.
 */
fun MarkdownStyle.headingGapBodyLines(
    previous: MarkdownBlock,
    next: MarkdownBlock,
): Float? {
    val previousLevel = (previous as? MarkdownHeading)?.level
    val nextLevel = (next as? MarkdownHeading)?.level
    return headingGapBodyLines(previousLevel, nextLevel)
}

fun MarkdownStyle.headingGapBodyLines(
    previousLevel: Int?,
    nextLevel: Int?,
): Float? {
    return headingSpacing.linesBetween(previousLevel, nextLevel)
}

fun MarkdownStyle.quoteContentStyle(): MarkdownStyle {
    val bodyFontSize = requireSp(body.fontSize, "MarkdownStyle.body.fontSize")
    val quoteFontSize = quoteText.fontSize.resolveAgainst(
        base = bodyFontSize,
        fallback = bodyFontSize,
        label = "MarkdownStyle.quoteText.fontSize",
    )
    // An em body line height is applied to the quote size, so the ratio holds when the quote font
    // differs from the body font.
    val quoteBodyLineHeightFallback = when {
        body.lineHeight.isSp -> body.lineHeight
        body.lineHeight.isEm -> quoteFontSize * body.lineHeight.value
        else -> TextUnit.Unspecified
    }
    val quoteLineHeight = quoteText.lineHeight.resolveAgainst(
        base = quoteFontSize,
        fallback = quoteBodyLineHeightFallback,
        label = "MarkdownStyle.quoteText.lineHeight",
    )
    return copy(
        body = body.merge(quoteText).copy(
            fontSize = quoteFontSize,
            lineHeight = quoteLineHeight,
        ),
        demoteQuoteBlocks = true,
    )
}

/**
 * When unspecified, the footnote size is 7/8 of the body size, so 16.sp becomes 14.sp. The line
 * height comes from body.lineHeight alone: sp is scaled by 7/8, and em is kept as a ratio of the
 * footnote size.
 */
fun MarkdownStyle.footnoteContentTextStyle(): TextStyle {
    val bodyFontSize = requireSp(body.fontSize, "MarkdownStyle.body.fontSize")
    val footnoteFontSize = footnote.fontSize.resolveAgainst(
        base = bodyFontSize,
        fallback = bodyFontSize * 7f / 8f,
        label = "MarkdownStyle.footnote.fontSize",
    )
    val footnoteLineHeight = when {
        body.lineHeight.isSp -> (body.lineHeight * 7f / 8f)
        body.lineHeight.isEm -> body.lineHeight
        else -> TextUnit.Unspecified
    }
    return body.merge(footnote).copy(
        fontSize = footnoteFontSize,
        lineHeight = footnoteLineHeight,
    )
}

/**
 * Returns null instead of throwing when the body size is not sp or the line height is unspecified.
 * Example: 16.sp with 1.5.em gives 24.sp.
 */
internal fun MarkdownStyle.bodyLineHeightSpOrNull(): TextUnit? {
    val bodyFontSize = body.fontSize.takeIf { it.isSp } ?: return null
    return when {
        body.lineHeight.isSp -> body.lineHeight
        body.lineHeight.isEm -> bodyFontSize * body.lineHeight.value
        else -> null
    }
}

/**
 * sp values pass through, em values are multiplied by base, and Unspecified returns fallback. Any
 * other unit throws IllegalStateException naming label.
 */
private fun TextUnit.resolveAgainst(
    base: TextUnit,
    fallback: TextUnit,
    label: String,
): TextUnit {
    return when {
        isSp -> this
        isEm -> base * value
        this == TextUnit.Unspecified -> fallback
        else -> error("$label must be sp, em, or unspecified")
    }
}

/**
 * Throws IllegalArgumentException naming label when the value is not sp.
 */
private fun requireSp(value: TextUnit, label: String): TextUnit {
    require(value.isSp) {
        "$label must be sp so relative heading sizes have a stable body basis"
    }
    return value
}

// Scales the unit while keeping its type; an unspecified unit is returned unchanged.
private fun TextUnit.scaledIfSpecified(scale: Float): TextUnit {
    if (this == TextUnit.Unspecified) return this
    return this * scale
}
