package org.lorrevex.math.font.opentype

import org.lorrevex.math.core.DiagnosticCode

/** A glyph index in a font. */
public typealias GlyphId = UShort

/** A length in the font's design units. */
public typealias UnitsPerEm = Float

/** How a stretchy glyph is assembled from [parts] when no variant is large enough. */
public data class MathGlyphAssembly(
    val parts: List<MathGlyphComponent>,
    val italicsCorrection: UnitsPerEm = 0f,
)

/** A malformed or unusable MATH table. */
public class OpenTypeMathException(
    public val code: DiagnosticCode,
    message: String,
) : IllegalArgumentException(message)
