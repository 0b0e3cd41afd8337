/*
 * Holds one display row: body, optional row separator, extra spacing and tag.
 */
package org.lorrevex.math.core

data class MathDisplayRow(
    val body: MathList,
    val rowSeparatorRange: SourceRange?,
    val additionalSpacing: MathTeXDimension? = null,
    val range: SourceRange,
    val tag: MathEquationTag? = null,
)
