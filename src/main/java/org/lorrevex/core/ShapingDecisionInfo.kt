/*
 * Records one shaping result for a text range: source and display text, the font key, glyph count,
 * advance, and the source and reason for the choice.
 */
package org.lorrevex.core

/**
 * When not supplied, the glyph counters default to zero and the optional fields default to null.
 */
data class ShapingDecisionInfo(
    val range: TextRange,
    val sourceText: String,
    val displayText: String,
    val fontKey: String,
    val glyphCount: Int,
    val advance: Float,
    val source: String,
    val reason: String,
    val glyphsWithoutInkBounds: Int = 0,
    val missingGlyphs: Int = 0,
    val resolvedFace: String? = null,
    val script: String? = null,
    val language: String? = null,
    val strategy: String? = null,
    val featureEvidence: String? = null,
    val capabilityIssue: String? = null
)
