/*
 * Measures its one child at exactly the content width left after a whole-pixel start inset. The
 * layout reports the full incoming max width and the child's height. It also passes the child's
 * first baseline to the parent so enclosing rows can align to it.
 */
package org.lorrevex.markdown.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import kotlin.math.roundToInt

/** Lays out a single child inset from the start, spanning the remaining width and keeping its first baseline. */
@Composable
internal fun ProseInsetLayout(
    startInsetPx: Float,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Keyed on the inset, so recompositions with an unchanged inset reuse the same policy.
    val measurePolicy = remember(startInsetPx) {
        MeasurePolicy { measurables, constraints ->
            require(measurables.size == 1)
            // The inset is rounded before the geometry is computed, so the offset and width come
            // out as whole pixels.
            val geometry = insetProseGeometry(constraints.maxWidth.toFloat(), startInsetPx.roundToInt().toFloat())
            val contentWidth = geometry.contentWidth.roundToInt()
            // Min and max width are pinned so the child fills exactly the content width. minHeight
            // 0 lets the child pick its own height.
            val placeable = measurables.single().measure(
                constraints.copy(minWidth = contentWidth, maxWidth = contentWidth, minHeight = 0),
            )
            val firstBaseline = placeable[FirstBaseline]
            layout(
                width = constraints.maxWidth,
                height = placeable.height,
                alignmentLines = if (firstBaseline == AlignmentLine.Unspecified) {
                    emptyMap()
                } else {
                    mapOf(FirstBaseline to firstBaseline)
                },
            ) {
                // placeRelative mirrors the offset in right-to-left layouts, keeping the inset on
                // the start side.
                placeable.placeRelative(geometry.contentLeft.roundToInt(), 0)
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}
