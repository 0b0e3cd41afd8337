/*
 * Trims unconsumed glue beside punctuation atoms, capping each cut at half an em and recording it
 * as an adjustment. compress pools the left atom's trailing glue and the right atom's leading glue
 * for each pair of abutting neighbours. compressCjkClosingBeforeAsciiPointMark trims a closing
 * atom's trailing glue when the next text character is an ASCII point mark. Neither method keeps
 * state between calls.
 */
package org.lorrevex.layout

import org.lorrevex.clreq.ClreqPunctuationPolicies
import org.lorrevex.clreq.PunctuationClass
import org.lorrevex.core.TextRange

class PunctuationSpacingCompressor {
    fun compress(atoms: List<PunctuationAtom>, em: Float): PunctuationSpacingCompressionResult {
        // With fewer than two atoms there is no neighbouring pair to collapse.
        if (atoms.size < 2) {
            return PunctuationSpacingCompressionResult(emptyList())
        }
        val maxReduction = em / 2f
        val adjustments = atoms.zipWithNext().mapNotNull { (left, right) ->
            if (left.range.end != right.range.start) {
                return@mapNotNull null
            }
            // Already consumed glue is subtracted and the result clamped at zero, so
            // over-consumption never yields negative capacity.
            val leftReducible = (left.trailingGlue.natural - left.trailingGlueInitiallyConsumed).coerceAtLeast(0f)
            val rightReducible = (right.leadingGlue.natural - right.leadingGlueInitiallyConsumed).coerceAtLeast(0f)
            val reducible = leftReducible + rightReducible
            if (reducible <= 0f) {
                return@mapNotNull null
            }
            // The reduction is capped at half an em. With em 16 and 10 reducible, after is 2 and
            // reduction is 8. With 6 reducible, after is 0 and all 6 are removed.
            val after = (reducible - maxReduction).coerceAtLeast(0f)
            val reduction = reducible - after
            if (reduction <= 0f) {
                return@mapNotNull null
            }
            PunctuationSpacingAdjustment(
                range = TextRange(left.range.start, right.range.end),
                primaryChar = left.char,
                secondaryChar = right.char,
                before = reducible,
                after = after,
                reduction = reduction,
                appliedAtom = when {
                    // The adjustment is credited to the side that contributes more glue, or to the
                    // left side on a tie.
                    leftReducible >= rightReducible -> left.range
                    else -> right.range
                },
                rule = "collapse-adjacent-punctuation-inner-glue",
            )
        }
        return PunctuationSpacingCompressionResult(adjustments)
    }

    fun compressCjkClosingBeforeAsciiPointMark(
        atoms: List<PunctuationAtom>,
        text: String,
        em: Float,
    ): PunctuationSpacingCompressionResult {
        val maxReduction = em / 2f
        val adjustments = atoms.mapNotNull { atom ->
            if (atom.punctuationClass != PunctuationClass.Closing) {
                return@mapNotNull null
            }
            // The character at range.end is taken as the one following the atom. An index past the
            // text's end gives null and skips the atom.
            val nextIndex = atom.range.end
            val next = text.getOrNull(nextIndex)
                ?: return@mapNotNull null
            if (!ClreqPunctuationPolicies.isAsciiPointMark(next)) {
                return@mapNotNull null
            }
            val trailingAfterConsumption = (atom.trailingGlue.natural - atom.trailingGlueInitiallyConsumed)
                .coerceAtLeast(0f)
            if (trailingAfterConsumption <= 0f) {
                return@mapNotNull null
            }
            val after = (trailingAfterConsumption - maxReduction).coerceAtLeast(0f)
            val reduction = trailingAfterConsumption - after
            if (reduction <= 0f) {
                return@mapNotNull null
            }
            PunctuationSpacingAdjustment(
                range = TextRange(atom.range.start, nextIndex + 1),
                primaryChar = atom.char,
                secondaryChar = next,
                before = trailingAfterConsumption,
                after = after,
                reduction = reduction,
                appliedAtom = atom.range,
                rule = "collapse-cjk-closing-before-ascii-point-mark",
            )
        }
        return PunctuationSpacingCompressionResult(adjustments)
    }
}
