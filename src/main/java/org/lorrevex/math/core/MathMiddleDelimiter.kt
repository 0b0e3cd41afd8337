/*
 * Node wrapping a delimiter spec. Its range defaults to the delimiter's own range.
 */
package org.lorrevex.math.core

data class MathMiddleDelimiter(
    val delimiter: MathDelimiterSpec,
    override val range: SourceRange = delimiter.range
) : MathNode
