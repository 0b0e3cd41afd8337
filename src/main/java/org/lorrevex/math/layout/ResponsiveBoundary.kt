package org.lorrevex.math.layout

import org.lorrevex.math.core.MathBreakKind

/** Break boundary at a position, with its kind and fence depth. */
data class ResponsiveBoundary(
    val position: Int,
    val kind: MathBreakKind?,
    val fenceDepth: Int = 0
)
