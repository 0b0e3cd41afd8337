/*
 * Math node marking a row break, with separator range and optional extra spacing.
 */
package org.lorrevex.math.core

data class MathExplicitRowBreak(
    val separatorRange: SourceRange,
    val additionalSpacing: MathTeXDimension?,
    override val range: SourceRange,
) : MathNode
