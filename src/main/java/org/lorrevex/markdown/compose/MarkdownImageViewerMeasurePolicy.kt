/*
 * Measures the only child at the layout's base size, truncated to whole pixels, and pins it to the
 * top-left corner. The node itself reports the full maximum width and height of its constraints.
 */
package org.lorrevex.markdown.compose

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.ranges.coerceAtLeast

internal class MarkdownImageViewerMeasurePolicy(
    private val layout: MarkdownImageViewerLayout
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Truncation can give zero, so each side is raised to at least 1. For example, a base
        // width of 0.6 becomes 0 and then 1.
        val width = layout.baseSize.width.toInt().coerceAtLeast(1)
        val height = layout.baseSize.height.toInt().coerceAtLeast(1)
        // single() throws unless there is exactly one child.
        val placeable = measurables.single().measure(
            Constraints.fixed(width = width, height = height)
        )
        return layout(
            width = constraints.maxWidth,
            height = constraints.maxHeight
        ) {
            placeable.place(0, 0)
        }
    }
}
