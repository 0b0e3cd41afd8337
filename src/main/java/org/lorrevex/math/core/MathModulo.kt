/*
 * Math node for a modulo command, with an optional argument.
 */
package org.lorrevex.math.core

public data class MathModulo(
    val kind: MathModuloKind,
    val argument: MathNode? = null,
    val commandRange: SourceRange,
    override val range: SourceRange,
) : MathNode {
    /**
     * Only Binary gives a Binary atom; Plain and Parenthesized give Ordinary.
     */
    public val atomClass: MathAtomClass
        get() = if (kind == MathModuloKind.Binary) MathAtomClass.Binary else MathAtomClass.Ordinary
}
