/*
 * Fills two square tables, indexed by start and end boundary, with one walk per start boundary.
 * Each walk advances two pen positions side by side, one spaced by minimum glue and one by natural
 * glue. It records both widths whenever it reaches a later boundary, so minimum and natural only
 * read stored values.
 */
package org.lorrevex.math.layout

import org.lorrevex.math.core.MathInlineFragment
import kotlin.math.max
import kotlin.math.min

/**
 * Precomputes, for each contiguous range between two boundaries, the width
 * with minimum glue and the width with natural glue.
 */
class ResponsiveRangeWidths(
    fragments: List<MathInlineFragment>,
    boundaries: List<ResponsiveBoundary>,
) {
    /**
     * Only cells whose end index exceeds the start index are written; the rest stay 0f.
     */
    private val minimumWidths = Array(boundaries.size) { FloatArray(boundaries.size) }
    private val naturalWidths = Array(boundaries.size) { FloatArray(boundaries.size) }

    init {
        for (startBoundary in 0 until boundaries.lastIndex) {
            var endBoundary = startBoundary + 1
            // Each walk starts at x = 0 on the start boundary's fragment and may run to the last
            // boundary's position.
            var fragmentIndex = boundaries[startBoundary].position
            val fragmentLimit = boundaries.last().position
            var minX = 0f
            var naturalX = 0f
            var minInkLeft = 0f
            var minInkRight = 0f
            var naturalInkLeft = 0f
            var naturalInkRight = 0f
            var hasMinimumInk = false
            var hasNaturalInk = false

            while (fragmentIndex < fragmentLimit) {
                val fragment = fragments[fragmentIndex]
                val left = minX + fragment.leadingKernPx
                val naturalLeft = naturalX + fragment.leadingKernPx
                val bounds = fragment.box.inkBounds
                val hasInk = bounds.width != 0f || bounds.height != 0f
                // Until a fragment with nonzero ink bounds appears, the ink extent is overwritten
                // rather than merged, so empty boxes before it don't widen the extent.
                if (!hasMinimumInk) {
                    minInkLeft = left + bounds.left
                    minInkRight = left + bounds.right
                    hasMinimumInk = hasInk
                } else {
                    minInkLeft = min(minInkLeft, left + bounds.left)
                    minInkRight = max(minInkRight, left + bounds.right)
                }
                if (!hasNaturalInk) {
                    naturalInkLeft = naturalLeft + bounds.left
                    naturalInkRight = naturalLeft + bounds.right
                    hasNaturalInk = hasInk
                } else {
                    naturalInkLeft = min(naturalInkLeft, naturalLeft + bounds.left)
                    naturalInkRight = max(naturalInkRight, naturalLeft + bounds.right)
                }
                // The advance includes the italic correction; trailing glue is added only after
                // the range check.
                val end = left + (fragment.box.width + fragment.trailingItalicCorrectionPx)
                val naturalEnd = naturalLeft + (fragment.box.width + fragment.trailingItalicCorrectionPx)
                fragmentIndex++
                if (fragmentIndex == boundaries[endBoundary].position) {
                    minimumWidths[startBoundary][endBoundary] =
                        visualWidth(end, minInkLeft, minInkRight, hasMinimumInk)
                    naturalWidths[startBoundary][endBoundary] =
                        visualWidth(naturalEnd, naturalInkLeft, naturalInkRight, hasNaturalInk)
                    if (endBoundary == boundaries.lastIndex) break
                    endBoundary++
                }
                // Glue is added after recording, so a range's width never ends in glue, yet longer
                // ranges from the same start include it between fragments.
                minX = end + fragment.trailingGlue.minimumPx
                naturalX = naturalEnd + fragment.trailingGlue.naturalPx
            }
        }
    }

    /**
     * Width runs from the origin or leftmost ink, whichever is further left, to the pen end or
     * rightmost ink, whichever is further right; e.g. end 10 with ink -2..11 gives 13, and with no
     * ink gives 10.
     */
    private fun visualWidth(end: Float, left: Float, right: Float, hasInk: Boolean): Float {
        val inkLeft = if (hasInk) left else 0f
        val inkRight = if (hasInk) right else 0f
        return max(end, inkRight) - min(0f, inkLeft)
    }

    fun minimum(startBoundary: Int, endBoundary: Int): Float {
        return minimumWidths[startBoundary][endBoundary]
    }

    fun natural(startBoundary: Int, endBoundary: Int): Float {
        return naturalWidths[startBoundary][endBoundary]
    }
}
