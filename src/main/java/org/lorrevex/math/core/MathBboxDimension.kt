/*
 * Holds a numeric length with its unit, original text and source range.
 */
package org.lorrevex.math.core

public data class MathBboxDimension(
    public val value: Float,
    public val unit: MathBboxDimensionUnit,
    public val sourceText: String,
    public val range: SourceRange,
)
