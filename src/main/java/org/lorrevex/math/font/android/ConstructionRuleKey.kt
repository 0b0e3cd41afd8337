/*
 * Value key for a rule rectangle given by its four edges.
 */
package org.lorrevex.math.font.android

internal data class ConstructionRuleKey(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
