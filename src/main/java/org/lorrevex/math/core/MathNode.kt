/*
 * Sealed root of math nodes; each one reports its source range.
 */
package org.lorrevex.math.core

public sealed interface MathNode {
    public val range: SourceRange
}
