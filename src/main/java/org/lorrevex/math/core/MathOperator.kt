package org.lorrevex.math.core

/**
 * An operator that belongs to TeX's large-symbol family.
 *
 * [limitsPolicy] never changes family or atom class; [limitsModifierRange] is
 * present only when the source gave an explicit limits modifier.
 */
public data class MathOperator(
    val sourceText: String,
    val identity: MathLargeOperatorIdentity,
    val limitsPolicy: MathLimitsPolicy,
    val commandRange: SourceRange,
    val limitsModifierRange: SourceRange? = null,
    override val range: SourceRange,
) : MathNode {
    /**
     * Always Operator, whatever the identity or limitsPolicy.
     */
    public val atomClass: MathAtomClass
        get() = MathAtomClass.Operator
    public val family: MathFamily
        get() = MathFamily.LargeSymbols
    /**
     * True only when the source gave a limits modifier; a limitsPolicy value alone never makes
     * this true.
     */
    public val hasExplicitLimitsPolicy: Boolean
        get() = limitsModifierRange != null
}
