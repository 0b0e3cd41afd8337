/*
 * Measures every child with the parent's constraints, then walks them top to bottom, tracking a
 * running y offset and adding a height-scaled gap before each visible item that follows another
 * visible one, and finally places each child at the offset recorded for it.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.material3.ListItemDefaults
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/**
 * Measure policy that stacks children vertically. Before every visible item that follows
 * another visible item, the segmented gap is inserted, scaled by the item's height relative to 48dp.
 */
object SettingItemGroupPolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val placeables = ArrayList<Placeable>(measurables.size)

        // Measure all children
        for (measurable in measurables) {
            val placeable = measurable.measure(constraints)
            placeables.add(placeable)
        }

        // Calculate total height and spacing
        val segmentedGap = ListItemDefaults.SegmentedGap.roundToPx()
        // Reference height in pixels: a child at least this tall gets the whole gap, and a shorter
        // one gets a proportional part of it.
        val fullHeight = 48.dp.toPx()
        var totalHeight = 0
        var currentY = 0
        val yPositions = ArrayList<Int>()
        var hasVisibleItem = false
        for (placeable in placeables) {
            // Worked example: at density 2 the reference is 96px, so a 48px child gives 0.5 and
            // receives half the gap; a zero-height child gives 0, so it gets no gap and does not
            // count as visible.
            val coeff = (placeable.height / fullHeight)
                .coerceIn(0f, 1f)
            // The first visible item never gets a gap, and zero-height items between two visible
            // items add no extra gap.
            if (hasVisibleItem && coeff > 0f) {
                // toInt truncates, so a fractional gap rounds down.
                currentY += (segmentedGap * coeff).toInt()
                totalHeight = currentY
            }
            yPositions.add(currentY)
            totalHeight += placeable.height
            currentY = totalHeight
            if (coeff > 0f) {
                hasVisibleItem = true
            }
        }

        // The reported width is the maximum allowed width, not the widest child.
        return layout(constraints.maxWidth, totalHeight) {
            for (i in placeables.indices) {
                placeables[i].placeRelative(0, yPositions[i])
            }
        }
    }
}
