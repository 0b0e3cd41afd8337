/*
 * Math node carrying raw source text and its source range.
 */
package org.lorrevex.math.core

data class MathErrorNode(
    val sourceText: String,
    override val range: SourceRange,
) : MathNode
