/*
 * Wraps the list of display rows as a single math node.
 */
package org.lorrevex.math.core

data class MathDisplayRows(
    val rows: List<MathDisplayRow>,
    override val range: SourceRange,
) : MathNode
