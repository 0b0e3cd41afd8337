package org.lorrevex.math.compose

import androidx.compose.ui.graphics.Color
import org.lorrevex.math.layout.MathComposeFontFace
import org.lorrevex.math.layout.MathFormulaCapabilityResult
import org.lorrevex.math.layout.MathTextRunProvider

/** Immutable Compose rendering request. */
internal data class ResolvedFormulaCapability(
    val face: MathComposeFontFace,
    val textRunProvider: MathTextRunProvider?,
    val capability: MathFormulaCapabilityResult,
    val requestedLineHeightPx: Float?,
    val resolvedFontSizePx: Float,
    val color: Color,
    val displayWidthPx: Float?,
)
