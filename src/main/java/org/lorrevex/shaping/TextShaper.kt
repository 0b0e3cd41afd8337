// Stand-in: the shaping contract, with only what AndroidPaintTextShaper reads.
package org.lorrevex.shaping

import org.lorrevex.core.Cluster
import org.lorrevex.core.GlyphRun
import org.lorrevex.core.ShapingDecisionInfo
import org.lorrevex.core.TextRange
import org.lorrevex.core.TextStyle
import org.lorrevex.font.FontRole

/** Turns one run of text in one font into clusters and glyphs. */
interface TextShaper {
    fun shape(input: ShapingInput): ShapingResult
}

/** The face a run was given: its [key] names it for painting. */
data class FontCandidate(val key: String)

/** The font chosen for a run and the [role] of its text. */
data class ShapingFontDecision(val role: FontRole, val candidate: FontCandidate)

/**
 * [range] of [text] is shaped as [displayText] (the two differ when punctuation is substituted), in
 * [style] with [fontDecision]'s face and [openTypeFeatures] (`"tag"` or `"tag=value"`).
 */
data class ShapingInput(
    val text: String,
    val range: TextRange,
    val displayText: String,
    val style: TextStyle,
    val fontDecision: ShapingFontDecision,
    val openTypeFeatures: List<String> = emptyList(),
)

data class ShapingResult(
    val clusters: List<Cluster>,
    val glyphRuns: List<GlyphRun>,
    val shapingDecisions: List<ShapingDecisionInfo>,
)
