/*
 * One shaped glyph placed within a measured run, with its position, advance, ink bounds and the
 * face that was resolved for it.
 */
package org.lorrevex.math.layout

import org.lorrevex.math.core.MathFaceId
import org.lorrevex.math.core.MathFontClass
import org.lorrevex.math.core.MathFontFallbackReason
import org.lorrevex.math.core.MathFontWeight
import org.lorrevex.math.core.MathHostTextFaceDecision
import org.lorrevex.math.core.MathRect

/**
 * Defaults describe a Regular-weight Serif glyph from the legacy single face with no host
 * decision, so only glyphId, x, advance and inkBounds must be given.
 */
data class MeasuredMathGlyph(
    val glyphId: UShort,
    val x: Float,
    val advance: Float,
    val inkBounds: MathRect,
    val textCluster: Int = 0,
    val baselineOffsetPx: Float = 0f,
    val faceId: MathFaceId = MathFaceId.legacySingleFace,
    val fontClass: MathFontClass? = MathFontClass.Serif,
    val requestedWeight: MathFontWeight = MathFontWeight.Regular,
    val resolvedWeight: MathFontWeight = MathFontWeight.Regular,
    val fallbackReason: MathFontFallbackReason? = MathFontFallbackReason.RequestedFace,
    val hostTextDecision: MathHostTextFaceDecision? = null,
)
