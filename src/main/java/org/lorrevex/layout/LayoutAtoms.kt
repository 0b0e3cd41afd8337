package org.lorrevex.layout

import org.lorrevex.clreq.PunctuationClass
import org.lorrevex.core.TextRange
import org.lorrevex.font.FontRole

/** Blank space on one side of a punctuation mark's body, [natural] pixels wide. */
data class PunctuationGlue(val natural: Float, val kind: GlueKind = GlueKind.None)

/**
 * One punctuation mark: its [range] and [char], its class, and the glue on each side, part of
 * which may already be consumed by an earlier adjustment.
 */
data class PunctuationAtom(
    val range: TextRange,
    val char: Char,
    val punctuationClass: PunctuationClass,
    val leadingGlue: PunctuationGlue,
    val trailingGlue: PunctuationGlue,
    val leadingGlueInitiallyConsumed: Float = 0f,
    val trailingGlueInitiallyConsumed: Float = 0f,
)

/** Glue taken out between two marks (or a mark and the following character) by [rule]. */
data class PunctuationSpacingAdjustment(
    val range: TextRange,
    val primaryChar: Char,
    val secondaryChar: Char,
    val before: Float,
    val after: Float,
    val reduction: Float,
    val appliedAtom: TextRange,
    val rule: String,
)

/** A candidate line: clusters [startCluster] until [endCluster] (exclusive), [width] wide. */
data class LineCandidate(val startCluster: Int, val endCluster: Int, val width: Float)

/** A way to repair a line that breaks a rule: [kind], its [penalty] and the shrink it needs. */
data class RepairCandidate(val kind: String, val penalty: Int, val shrink: Float = 0f)

/** The code point at [index] of [text], pairing surrogates. */
internal fun codePointAtCompat(text: String, index: Int): Int = Character.codePointAt(text, index)

/** The number of UTF-16 units of [codePoint]. */
internal fun charCount(codePoint: Int): Int = Character.charCount(codePoint)

/** The start of the code point that ends just before [index]. */
internal fun scalarStartBefore(text: String, index: Int): Int =
    index - Character.charCount(Character.codePointBefore(text, index))

/**
 * The strong script of [codePoint] (Han or Latin letters), or [previous] for characters without
 * one (digits, spaces, punctuation), so weak characters take their neighbours' script.
 */
internal fun nextStrongScriptRole(codePoint: Int, previous: FontRole?): FontRole? {
    val script = Character.UnicodeScript.of(codePoint)
    return when {
        script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA ||
            script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL ||
            script == Character.UnicodeScript.BOPOMOFO -> FontRole.CjkText
        Character.isLetter(codePoint) -> FontRole.LatinText
        else -> previous
    }
}
