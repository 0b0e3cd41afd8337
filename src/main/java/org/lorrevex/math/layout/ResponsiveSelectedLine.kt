/*
 * One chosen line, with its fragment range and the boundary indices that enclose it.
 */
package org.lorrevex.math.layout

internal data class ResponsiveSelectedLine(
    val range: IntRange,
    val startingBoundary: ResponsiveBoundary?,
    val startBoundaryIndex: Int,
    val endBoundaryIndex: Int,
)
