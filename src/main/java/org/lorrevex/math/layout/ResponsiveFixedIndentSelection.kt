/*
 * Holds the lines chosen for a fixed indent, plus two overflow flags.
 */
package org.lorrevex.math.layout

internal data class ResponsiveFixedIndentSelection(
    val lines: List<ResponsiveSelectedLine>,
    val hasIndentInducedOverflow: Boolean,
    val hasInherentOperatorOverflow: Boolean,
)
