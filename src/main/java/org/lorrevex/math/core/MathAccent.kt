/*
 * Math node that places an accent identity over a base node.
 */
package org.lorrevex.math.core

data class MathAccent(
    val identity: MathAccentIdentity,
    val commandRange: SourceRange,
    val base: MathNode,
    override val range: SourceRange,
) : MathNode {
    /**
     * Always Ordinary, whatever the accent identity or base node.
     */
    val atomClass: MathAtomClass
        get() = MathAtomClass.Ordinary
}
