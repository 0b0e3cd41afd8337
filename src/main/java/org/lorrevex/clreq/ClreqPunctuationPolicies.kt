/*
 * Maps a single character to a punctuation class and derives its width, line-break and default em
 * metrics from that class. classify is the one lookup table: forcedHalfWidth,
 * forbiddenAtLineStart, forbiddenAtLineEnd and policyFor all go through it. policyFor bundles the
 * Basic-level break answers with the default body and advance ems into a PunctuationPolicy. The
 * object holds only fixed character sets, so calls may come in any order.
 */
package org.lorrevex.clreq

object ClreqPunctuationPolicies {

    /**
     * Kaiming style keeps these stops out of its half-width forcing.
     */
    private val SentenceEndStops = setOf('。', '！', '？', '．')
    /**
     * The hyphen and en dash are always forced to half width and get a 0.5 em body and advance.
     */
    private val ShortHyphenConnectors = setOf('-', '–')
    private val AsciiPointMarks = setOf(',', '.', ':', ';', '!', '?')

    fun isAsciiPointMark(char: Char): Boolean = char in AsciiPointMarks

    fun classify(char: Char): PunctuationClass {
        return when (char) {
            '，', '、', '。', '！', '？', '：', '；' -> PunctuationClass.PauseOrStop
            '’', '”', '】', '〗', '〙', '〛', '〕', '》', '」', '』', '〉' -> PunctuationClass.Closing
            '‘', '“', '【', '〖', '〘', '〚', '〔', '《', '「', '『', '〈' -> PunctuationClass.Opening
            '–' -> PunctuationClass.Connector
            '—' -> PunctuationClass.Dash
            '-', '~', '～' -> PunctuationClass.Connector
            '・' -> PunctuationClass.Interpunct
            '·' -> PunctuationClass.MiddleDot
            '/', '／' -> PunctuationClass.Solidus
            '…', '⋯' -> PunctuationClass.Ellipsis
            '⸺' -> PunctuationClass.Dash
            '•', '‧' -> PunctuationClass.Interpunct
            '（' -> PunctuationClass.Opening
            '）' -> PunctuationClass.Closing
            else -> PunctuationClass.Other
        }
    }

    fun forcedHalfWidth(char: Char, policy: PunctuationWidthPolicy): Boolean {
        // This is checked before classify, so it applies whatever the policy's flags are.
        if (char in ShortHyphenConnectors) return true
        val punctuationClass = classify(char)
        // With gbFixedSeparators, connectors (including '~' and '～'), dots and slashes become half
        // width, whatever the interior style.
        if (policy.gbFixedSeparators && punctuationClass in setOf(
                PunctuationClass.Connector,
                PunctuationClass.MiddleDot,
                PunctuationClass.Interpunct,
                PunctuationClass.Solidus,
            )
        ) {
            return true
        }
        // Example: under Kaiming, '，' is PauseOrStop and not a sentence stop, so it is forced half
        // width; '。' is not.
        return policy.interior == InteriorPunctuationStyle.Kaiming &&
            (
                punctuationClass == PunctuationClass.Opening ||
                    punctuationClass == PunctuationClass.Closing ||
                    (punctuationClass == PunctuationClass.PauseOrStop && char !in SentenceEndStops)
                )
    }

    fun policyFor(char: Char): PunctuationPolicy {
        val punctuationClass = classify(char)
        // The two break flags are the negated Basic-level checks, so they ignore GbStyle and
        // Strict differences; for example, '/' reports that it may end a line.
        return PunctuationPolicy(
            punctuationClass,
            !forbiddenAtLineStart(char, KinsokuLevel.Basic),
            !forbiddenAtLineEnd(char, KinsokuLevel.Basic),
            defaultPunctuationBodyEm(char, punctuationClass),
            defaultPunctuationAdvanceEm(char, punctuationClass),
        )
    }

    fun forbiddenAtLineStart(char: Char, level: KinsokuLevel): Boolean {
        // None returns before classify runs, so no character is restricted.
        if (level == KinsokuLevel.None) return false
        return when (classify(char)) {
            PunctuationClass.PauseOrStop,
            PunctuationClass.Closing,
            PunctuationClass.Connector,
            PunctuationClass.MiddleDot,
            PunctuationClass.Interpunct,
            PunctuationClass.Solidus,
            -> true

            // Example: '—' at GbStyle may start a line; at Strict it may not.
            PunctuationClass.Dash,
            PunctuationClass.Ellipsis,
            -> level == KinsokuLevel.Strict

            else -> false
        }
    }

    fun forbiddenAtLineEnd(char: Char, level: KinsokuLevel): Boolean {
        if (level == KinsokuLevel.None) return false
        return when (classify(char)) {
            PunctuationClass.Opening -> true
            // Slashes may end a line at Basic but not at GbStyle or Strict.
            PunctuationClass.Solidus -> level != KinsokuLevel.Basic
            else -> false
        }
    }

    private fun defaultPunctuationBodyEm(char: Char, punctuationClass: PunctuationClass): Float {
        return when {
            // The two-em dash is matched before its class, because it shares Dash with '—', which
            // falls through to 1 em.
            char == '⸺' -> 2f
            char in ShortHyphenConnectors -> 0.5f
            punctuationClass == PunctuationClass.PauseOrStop -> 0.5f
            punctuationClass == PunctuationClass.Closing -> 0.5f
            punctuationClass == PunctuationClass.Opening -> 0.5f
            else -> 1f
        }
    }

    private fun defaultPunctuationAdvanceEm(char: Char, punctuationClass: PunctuationClass): Float {
        // Everything but the two-em dash and short hyphens advances 1 em, so the half-width bodies
        // of Opening, Closing and PauseOrStop marks still advance a full em.
        return when {
            char == '⸺' -> 2f
            char in ShortHyphenConnectors -> 0.5f
            punctuationClass == PunctuationClass.Other -> 1f
            else -> 1f
        }
    }
}
