/*
 * Negation node wrapping a base, which may keep spaces found between them.
 */
package org.lorrevex.math.core

public data class MathNegation(
    val base: MathNode,
    val commandRange: SourceRange,
    override val range: SourceRange,
    val interveningSpaces: List<MathExplicitSpace> = emptyList(),
) : MathNode {
    init {
        // Construction throws IllegalArgumentException unless every kept space is \! at -3mu; an
        // empty list passes.
        require(interveningSpaces.all { it.command == "\\!" && it.mu == -3f }) {
            "MathNegation only preserves the article compatibility bridge \\! (-3mu)"
        }
    }
}
