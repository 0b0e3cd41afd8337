/*
 * Records an equation tag: its text segments, star flag, and source ranges of command, star,
 * content and argument.
 */
package org.lorrevex.math.core

data class MathEquationTag(
    val segments: List<MathTextSegment>,
    val starred: Boolean,
    val commandRange: SourceRange,
    val starRange: SourceRange?,
    val contentRange: SourceRange,
    val argumentRange: SourceRange,
    override val range: SourceRange,
) : MathNode {
    val text: String get() = segments.joinToString(separator = "") { it.text }
}
