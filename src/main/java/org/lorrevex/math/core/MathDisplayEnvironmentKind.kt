/*
 * Maps each display environment name to whether its rows align and whether its source asks for
 * numbering.
 */
package org.lorrevex.math.core

enum class MathDisplayEnvironmentKind(
    val sourceName: String,
    val alignment: Boolean,
    val sourceRequestsNumbering: Boolean,
) {
    Equation("equation", alignment = false, sourceRequestsNumbering = true),
    /**
     * Every starred form keeps its base form's alignment but turns numbering off.
     */
    EquationStar("equation*", alignment = false, sourceRequestsNumbering = false),
    Align("align", alignment = true, sourceRequestsNumbering = true),
    AlignStar("align*", alignment = true, sourceRequestsNumbering = false),
    Gather("gather", alignment = true, sourceRequestsNumbering = true),
    GatherStar("gather*", alignment = true, sourceRequestsNumbering = false),
}
