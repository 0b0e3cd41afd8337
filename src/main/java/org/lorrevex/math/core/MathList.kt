/*
 * Node that groups an ordered list of child nodes under one source range.
 */
package org.lorrevex.math.core

data class MathList(
    val children: List<MathNode>,
    override val range: SourceRange
) : MathNode
