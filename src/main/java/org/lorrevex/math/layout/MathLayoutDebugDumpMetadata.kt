/*
 * Groups five integer font metrics, such as units per em and two script scale-down percentages,
 * into one value with structural equality.
 */
package org.lorrevex.math.layout

internal data class MathLayoutDebugDumpMetadata internal constructor(
    val unitsPerEm: Int,
    val axisHeight: Int,
    val fractionRuleThickness: Int,
    val scriptPercentScaleDown: Int,
    val scriptScriptPercentScaleDown: Int,
)
