/*
 * Pairs a paint color with its source name and source range.
 */
package org.lorrevex.math.core

public data class MathBboxColor(
    public val sourceName: String,
    public val color: MathPaintColor,
    public val range: SourceRange,
)
