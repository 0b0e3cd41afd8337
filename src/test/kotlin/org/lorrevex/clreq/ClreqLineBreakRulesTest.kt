/*
 * Checks how ClreqPunctuationPolicies decides, for each KinsokuLevel, which marks may not start or
 * end a line, when PunctuationWidthPolicy forces a mark to half width, and how
 * KinsokuMode.MeasureAdaptive picks a level and hanging style from a measure. Each test calls the
 * policies directly with single characters, so the tests share no state and need no order.
 */
package org.lorrevex.clreq

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The punctuation and line-break rules the renderer's paragraphs follow. */
class ClreqLineBreakRulesTest {
    @Test
    fun pauseStopsAndClosingMarksNeverStartALine() {
        // Passing the mark as the assertion message names the character that failed inside the
        // loop.
        for (mark in listOf('，', '。', '、', '！', '？', '」', '》', '）')) {
            assertTrue("$mark", ClreqPunctuationPolicies.forbiddenAtLineStart(mark, KinsokuLevel.Basic))
        }
        // An ordinary ideograph is allowed even at Strict, and None lifts the rule for a full stop
        // that Basic forbids.
        assertFalse(ClreqPunctuationPolicies.forbiddenAtLineStart('中', KinsokuLevel.Strict))
        assertFalse(ClreqPunctuationPolicies.forbiddenAtLineStart('。', KinsokuLevel.None))
    }

    @Test
    fun openingMarksNeverEndALine() {
        for (mark in listOf('「', '《', '（', '“')) {
            assertTrue("$mark", ClreqPunctuationPolicies.forbiddenAtLineEnd(mark, KinsokuLevel.Basic))
        }
        // A full stop may end a line even at Strict, because only opening marks are kept off the
        // line end.
        assertFalse(ClreqPunctuationPolicies.forbiddenAtLineEnd('。', KinsokuLevel.Strict))
    }

    @Test
    fun dashesAndEllipsesAreKeptOffTheLineStartOnlyWhenStrict() {
        // The dash is allowed at Basic but forbidden at Strict, so the forbidden set grows with
        // the level.
        assertFalse(ClreqPunctuationPolicies.forbiddenAtLineStart('—', KinsokuLevel.Basic))
        assertTrue(ClreqPunctuationPolicies.forbiddenAtLineStart('—', KinsokuLevel.Strict))
        assertTrue(ClreqPunctuationPolicies.forbiddenAtLineStart('…', KinsokuLevel.Strict))
    }

    @Test
    fun kaimingSetsInteriorMarksAtHalfWidthButNotSentenceEnds() {
        val kaiming = PunctuationWidthPolicy(InteriorPunctuationStyle.Kaiming)
        // Under Kaiming the interior comma is halved and the sentence-ending full stop is not,
        // while FullWidth leaves the comma full width.
        assertTrue(ClreqPunctuationPolicies.forcedHalfWidth('，', kaiming))
        assertFalse(ClreqPunctuationPolicies.forcedHalfWidth('。', kaiming))
        assertFalse(ClreqPunctuationPolicies.forcedHalfWidth('，', PunctuationWidthPolicy(InteriorPunctuationStyle.FullWidth)))
    }

    @Test
    fun measureAdaptiveKinsokuTightensWithTheMeasure() {
        // With default settings, measures of 12, 30 and 40 resolve to Basic with pause-stop
        // hanging, then GbStyle, then Strict.
        val mode = KinsokuMode.MeasureAdaptive()
        assertEquals(KinsokuLevel.Basic, mode.resolve(12f).level)
        assertEquals(HangingPunctuationStyle.PauseStops, mode.resolve(12f).hanging)
        assertEquals(KinsokuLevel.GbStyle, mode.resolve(30f).level)
        assertEquals(KinsokuLevel.Strict, mode.resolve(40f).level)
    }
}
