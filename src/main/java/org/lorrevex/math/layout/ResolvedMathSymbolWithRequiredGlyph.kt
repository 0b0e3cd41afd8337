package org.lorrevex.math.layout

import org.lorrevex.math.core.MathFaceId

/** Resolved symbol together with the glyph its context requires. */
data class ResolvedMathSymbolWithRequiredGlyph(
    val symbol: ResolvedMathSymbol,
    val requiredScalar: Int,
    val requiredGlyphId: UShort?,
    val owningFaceId: MathFaceId?
)
