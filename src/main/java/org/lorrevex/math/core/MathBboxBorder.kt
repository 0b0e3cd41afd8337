/*
 * Describes a box border: its width, style, optional color and source range.
 */
package org.lorrevex.math.core

public data class MathBboxBorder(
    public val width: MathBboxDimension,
    public val style: MathBboxBorderStyle,
    public val color: MathBboxColor?,
    public val range: SourceRange,
)
