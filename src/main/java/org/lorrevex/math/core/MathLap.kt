/*
 * Node lapping its body left or right; commandRange is kept apart from the full range.
 */
package org.lorrevex.math.core

public data class MathLap(
    val kind: MathLapKind,
    val body: MathNode,
    val commandRange: SourceRange,
    override val range: SourceRange,
) : MathNode
