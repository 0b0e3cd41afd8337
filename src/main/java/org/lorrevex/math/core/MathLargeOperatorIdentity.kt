/*
 * Lists the supported large operators, each pairing a debug name and the character code of its
 * base glyph with a default limits policy and whether it grows in display style.
 */
package org.lorrevex.math.core

public enum class MathLargeOperatorIdentity(
    public val debugName: String,
    public val baseScalar: Int,
    public val defaultLimitsPolicy: MathLimitsPolicy,
    public val growsInDisplayStyle: Boolean = true,
) {
    Sum("sum", '∑'.code, MathLimitsPolicy.Auto),
    Product("product", '∏'.code, MathLimitsPolicy.Auto),
    Coproduct("coproduct", '∐'.code, MathLimitsPolicy.Auto),
    /**
     * The three integral entries default to NoLimits; every other entry uses Auto.
     */
    Integral("integral", '∫'.code, MathLimitsPolicy.NoLimits),
    /**
     * Shares the ∫ code with Integral; only the display-style growth flag differs.
     */
    SmallIntegral("small-integral", '∫'.code, MathLimitsPolicy.NoLimits, growsInDisplayStyle = false),
    ContourIntegral("contour-integral", '∮'.code, MathLimitsPolicy.NoLimits),
    BigLogicalAnd("big-logical-and", '\u22C0'.code, MathLimitsPolicy.Auto),
    BigLogicalOr("big-logical-or", '\u22C1'.code, MathLimitsPolicy.Auto),
    BigIntersection("big-intersection", '\u22C2'.code, MathLimitsPolicy.Auto),
    BigUnion("big-union", '\u22C3'.code, MathLimitsPolicy.Auto),
    BigCircledDot("big-circled-dot", '\u2A00'.code, MathLimitsPolicy.Auto),
    BigCircledPlus("big-circled-plus", '\u2A01'.code, MathLimitsPolicy.Auto),
    BigCircledTimes("big-circled-times", '\u2A02'.code, MathLimitsPolicy.Auto),
    BigDisjointUnion("big-disjoint-union", '\u2A04'.code, MathLimitsPolicy.Auto),
}
