/*
 * Bundles a base glyph id, target and font sizes in pixels, normal glyph extents in pixels, and
 * resource limits.
 */
package org.lorrevex.math.font.opentype

import org.lorrevex.math.core.MathResourceLimits

data class MathHorizontalConstructionRequest(
    val baseGlyphId: GlyphId,
    val targetSizePx: Float,
    val fontSizePx: Float,
    val normalGlyphWidthPx: Float,
    val normalGlyphOrthogonalExtentPx: Float,
    val resourceLimits: MathResourceLimits,
)
