/*
 * Input for measuring one text run: its text, source span, pixel size, requested weight, optional
 * locale and origin.
 */
package org.lorrevex.math.layout

import org.lorrevex.math.core.MathFontWeight
import org.lorrevex.math.core.MathTextOrigin
import org.lorrevex.math.core.SourceRange

internal data class MathTextRunRequest(
    val text: String,
    val sourceRange: SourceRange,
    val fontSizePx: Float,
    val requestedWeight: MathFontWeight,
    val locale: String? = null,
    val origin: MathTextOrigin,
)
