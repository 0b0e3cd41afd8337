package org.lorrevex.layout

import kotlin.collections.getOrNull

import org.lorrevex.core.Cluster
import org.lorrevex.core.EastAsianSpacingEdges
import org.lorrevex.core.EastAsianSpacingValue

/**
 * Returns true for a non-empty, spaces-only cluster at [index] whose neighbours on BOTH sides
 * are clusters containing non-space text with a Narrow spacing edge facing the space
 * (trailing edge of the previous cluster, leading edge of the next one).
 */
private fun List<Cluster>.isWordSpaceBetweenNarrow(
    index: Int,
    spacingEdges: List<EastAsianSpacingEdges>,
): Boolean {
    val space = getOrNull(index) ?: return false
    // An empty text has no non-space character, so any() alone would pass it as spaces-only.
    // Emptiness is rejected first.
    if (space.text.isEmpty() || space.text.any { it != ' ' }) return false
    // spacingEdges is indexed directly, so it must be at least as long as this list.
    val leftNarrow = index > 0 &&
        spacingEdges[index - 1].trailing == EastAsianSpacingValue.Narrow &&
        this[index - 1].text.any { it != ' ' }
    val rightNarrow = index < lastIndex &&
        spacingEdges[index + 1].leading == EastAsianSpacingValue.Narrow &&
        this[index + 1].text.any { it != ' ' }
    return leftNarrow && rightNarrow
}

/**
 * Returns true if [index] is a non-empty, spaces-only cluster where the trailing spacing edge
 * of the previous cluster and the leading spacing edge of the next cluster form a
 * Wide/Narrow pair (in either order).
 */
private fun List<Cluster>.isWideNarrowTypedSpace(
    index: Int,
    spacingEdges: List<EastAsianSpacingEdges>,
): Boolean {
    val space = getOrNull(index) ?: return false
    if (space.text.isEmpty() || space.text.any { it != ' ' }) return false
    // Unlike the Narrow check, neighbour text is not inspected. At either end of the list,
    // getOrNull yields null and the result is false.
    val leftTrailing = spacingEdges.getOrNull(index - 1)?.trailing
    val rightLeading = spacingEdges.getOrNull(index + 1)?.leading
    return leftTrailing != null && leftTrailing.isWideNarrowPairWith(rightLeading)
}

/**
 * This is symmetric. Equal values or a null other give false.
 */
private fun EastAsianSpacingValue.isWideNarrowPairWith(other: EastAsianSpacingValue?): Boolean {
    return (this == EastAsianSpacingValue.Wide && other == EastAsianSpacingValue.Narrow) ||
        (this == EastAsianSpacingValue.Narrow && other == EastAsianSpacingValue.Wide)
}
