/*
 * Builds drawing plans for laid-out formulas: a list of boxes, each with an x offset and a
 * baseline y, plus the plan's width, height and first baseline. The companion factories cover
 * whole formulas, single fragments, ranges of fragments and broken multi-line layouts. Some size
 * lines from logical line metrics and centre them within a minimum line height; the ink-tight ones
 * size from ink bounds plus leading. The instance methods shift an existing plan and return a
 * copy.
 */
package org.lorrevex.math.compose

import org.lorrevex.math.core.MathBox
import org.lorrevex.math.core.MathBrokenLayout
import org.lorrevex.math.core.MathLayoutResult
import org.lorrevex.math.core.MathLineBreakPolicy

/**
 * Each box's y is its baseline in plan-local coordinates; in every single-line factory it equals
 * firstBaseline.
 */
internal data class RenderPlan(
    val boxes: List<PositionedBox>,
    val width: Float,
    val height: Float,
    val firstBaseline: Float,
) {

    /**
     * Shifts every box right by insetPx and widens the plan by twice that, which pads both sides
     * equally. Height and baseline are kept. For example, width 100 with inset 4 moves boxes by 4
     * and gives width 108.
     */
    fun insetHorizontally(insetPx: Float): RenderPlan {
        if (insetPx <= 0f) return this
        return copy(
            boxes = boxes.map { positioned ->
                positioned.copy(x = positioned.x + insetPx)
            },
            width = width + insetPx * 2f,
        )
    }

    fun centeredIn(containerWidth: Float): RenderPlan {
        // Plans already at least as wide as the container stay unchanged.
        if (width >= containerWidth) return this
        // For example, container 200 and width 120 give dx = 40, so the content sits in the middle
        // and the plan becomes 200 wide.
        val dx = (containerWidth - width) / 2f
        return copy(
            boxes = boxes.map { it.copy(x = it.x + dx) },
            width = containerWidth,
        )
    }

    companion object {
        fun unbroken(
            result: MathLayoutResult,
            minimumLineHeightPx: Float? = null,
        ): RenderPlan {
            // The logical ascent and height used below come from the line metrics, combined with
            // this box's own ascent and descent.
            val measuredMetrics = result.lineMetrics.forInk(
                visualAscent = result.box.ascent,
                visualDescent = result.box.descent,
            )
            val minimumHeight = minimumLineHeightPx ?: 0f
            // Half of any shortfall against the minimum line height centres the line vertically.
            // For example, minimum 40 and measured 30 give offset 5 and height 40, with the
            // baseline moved down 5. A null minimum counts as 0, which adds no padding.
            val centerOffset = ((minimumHeight - measuredMetrics.logicalHeightPx)
                .coerceAtLeast(0f) / 2f)
            // Placing the box at -visualLeft puts its visual left edge at x = 0, matching the
            // width of visualWidth.
            return RenderPlan(
                listOf(
                    PositionedBox(
                        box = result.box,
                        x = -result.box.visualLeft,
                        y = measuredMetrics.logicalAscentPx + centerOffset,
                    )
                ),
                width = result.box.visualWidth,
                height = measuredMetrics.logicalHeightPx +
                    (minimumHeight - measuredMetrics.logicalHeightPx).coerceAtLeast(0f),
                firstBaseline = measuredMetrics.logicalAscentPx + centerOffset,
            )
        }

        /**
         * Renders one independently-laid-out fragment in fragment-local
         * coordinates, including its leading kern and trailing advance.
         */
        fun fragment(
            result: MathLayoutResult,
            fragmentIndex: Int,
            minimumLineHeightPx: Float? = null,
        ): RenderPlan {
            // fragmentIndex must be a valid index into result.fragments, or the lookup throws.
            val fragment = result.fragments[fragmentIndex]
            val measuredMetrics = result.lineMetrics.forInk(
                visualAscent = fragment.box.ascent,
                visualDescent = fragment.box.descent,
            )
            val minimumHeight = minimumLineHeightPx ?: 0f
            val centerOffset = ((minimumHeight - measuredMetrics.logicalHeightPx)
                .coerceAtLeast(0f) / 2f)
            val x = fragment.leadingKernPx
            // The plan spans from the leftmost of origin and ink to the rightmost of advance end
            // and ink, and the box is drawn at x - left so that span starts at 0. For example,
            // kern 2 and ink left -5 give left = -3 and box x = 5. Width 10, trailing advance 1
            // and ink right 12 give right = max(13, 14) = 14, so the plan is 17 wide.
            val left = minOf(0f, fragment.box.inkBounds.left + x)
            val right = maxOf(
                fragment.box.width + x + fragment.trailingAdvancePx,
                fragment.box.inkBounds.right + x,
            )
            return RenderPlan(
                boxes = listOf(
                    PositionedBox(
                        box = fragment.box,
                        x = x - left,
                        y = measuredMetrics.logicalAscentPx + centerOffset,
                    )
                ),
                width = right - left,
                height = measuredMetrics.logicalHeightPx +
                    (minimumHeight - measuredMetrics.logicalHeightPx).coerceAtLeast(0f),
                firstBaseline = measuredMetrics.logicalAscentPx + centerOffset,
            )
        }

        /**
         * Lays out an unbroken formula by its ink extent vertically, adding
         * [leadingPx] above and below the ink.
         */
        fun unbrokenInkTight(
            result: MathLayoutResult,
            leadingPx: Float,
        ): RenderPlan = inkTight(result.box, result.box.visualWidth, leadingPx)

        /** Fragment-local twin of [unbrokenInkTight]. */
        fun fragmentInkTight(
            result: MathLayoutResult,
            fragmentIndex: Int,
            leadingPx: Float,
        ): RenderPlan {
            // Computes the same horizontal extent as fragment, but only the width and box offset
            // are passed on, and the height comes from ink.
            val fragment = result.fragments[fragmentIndex]
            val x = fragment.leadingKernPx
            val left = minOf(0f, fragment.box.inkBounds.left + x)
            val right = maxOf(
                fragment.box.width + x + fragment.trailingAdvancePx,
                fragment.box.inkBounds.right + x,
            )
            return inkTight(fragment.box, right - left, leadingPx, x - left)
        }

        /**
         * Single-box plan whose height covers the box's ink above and below
         * the baseline, each side padded by [leadingPx].
         */
        private fun inkTight(
            box: MathBox,
            width: Float,
            leadingPx: Float,
            x: Float = -box.visualLeft,
        ): RenderPlan {
            // Ink above the baseline has negative top, so the negated top is the ink height above
            // the baseline. Clamping to zero keeps the baseline at or below leadingPx. For
            // example, ink top -12, bottom 4 and leading 2 give baseline 14 and height 20.
            val top = (-box.inkBounds.top).coerceAtLeast(0f) + leadingPx
            val bottom = box.inkBounds.bottom.coerceAtLeast(0f) + leadingPx
            return RenderPlan(
                boxes = listOf(PositionedBox(box, x, top)),
                width = width,
                height = top + bottom,
                firstBaseline = top,
            )
        }

        /**
         * Returns only the main plan, so boxes on pinned lines are not in it.
         */
        fun broken(
            result: MathLayoutResult,
            broken: MathBrokenLayout,
            minimumLineHeightPx: Float? = null,
            containerWidthPx: Float? = null,
        ): RenderPlan = brokenWithPinnedClauses(
            result = result,
            broken = broken,
            minimumLineHeightPx = minimumLineHeightPx,
            containerWidthPx = containerWidthPx,
        ).first

        /**
         * Places a broken layout once, splitting the boxes of pinned lines out
         * of the main list into a second plan that shares the same size and
         * first baseline. The second plan is null when no line is pinned.
         */
        fun brokenWithPinnedClauses(
            result: MathLayoutResult,
            broken: MathBrokenLayout,
            minimumLineHeightPx: Float? = null,
            containerWidthPx: Float? = null,
        ): Pair<RenderPlan, RenderPlan?> {
            // This flag is true for every policy except ResponsiveDisplayLeadingOperators, where
            // the minimum height pads the whole stack instead.
            val useMinimum = broken.policy != MathLineBreakPolicy.ResponsiveDisplayLeadingOperators
            val totalLogicalHeight = broken.lines.sumOf {
                (it.ascent + it.descent).toDouble()
            }.toFloat()
            // Per-line minimum heights replace the whole-stack padding.
            val topPadding = (if (useMinimum) {
                0f
            } else {
                ((minimumLineHeightPx ?: 0f) - totalLogicalHeight).coerceAtLeast(0f)
            }) / 2f
            val mainBoxes = mutableListOf<PositionedBox>()
            val pinnedBoxes = mutableListOf<PositionedBox>()
            var y = topPadding
            var firstBaseline = 0f
            // Lines stack downward. Each line's baseline sits at y plus its ascent plus half its
            // own shortfall against the minimum, and y then advances by the full padded height.
            // For example, minimum 24 with ascent 12 and descent 6 gives lineMinimum 6, baseline y
            // + 15, and y increases by 24.
            broken.lines.forEachIndexed { index, line ->
                val lineMinimum = if (useMinimum) {
                    ((minimumLineHeightPx ?: 0f) - (line.ascent + line.descent))
                        .coerceAtLeast(0f)
                } else {
                    0f
                }
                val baseline = line.ascent + y + lineMinimum / 2f
                if (index == 0) firstBaseline = baseline
                y += line.ascent + line.descent + lineMinimum
                // With the leading-operators policy, each line uses its own offset. Otherwise
                // lines are centred in the container, clamped at 0 so wider lines start at the
                // left edge. With no container width they are left-aligned.
                val lineLeft = if (broken.policy ==
                    MathLineBreakPolicy.ResponsiveDisplayLeadingOperators
                ) {
                    line.horizontalOffsetPx
                } else if (containerWidthPx != null) {
                    ((containerWidthPx - line.width) / 2f).coerceAtLeast(0f)
                } else {
                    0f
                }
                // Pinned and main lines share the same y progression, so boxes keep their
                // positions whichever plan they land in.
                val destination = if (line.pinned) pinnedBoxes else mainBoxes
                // Each placement's x is relative to the line, and subtracting visualLeft aligns
                // the line's visual left edge with lineLeft.
                line.fragments.forEach { placement ->
                    destination += PositionedBox(
                        box = result.fragments[placement.fragmentIndex].box,
                        x = lineLeft - line.visualLeft + placement.x,
                        y = baseline,
                    )
                }
            }
            // The plan is never narrower than the container, even when no line reaches that wide.
            val renderWidth = maxOf(broken.width, containerWidthPx ?: 0f)
            val renderHeight = y + topPadding
            return RenderPlan(
                boxes = mainBoxes,
                width = renderWidth,
                height = renderHeight,
                firstBaseline = firstBaseline,
            ) to pinnedBoxes.takeIf { it.isNotEmpty() }?.let {
                // Sharing the main plan's size and baseline lets the pinned plan be drawn over it
                // at the same origin.
                RenderPlan(it, renderWidth, renderHeight, firstBaseline)
            }
        }

        /**
         * Like [fragmentRangeInkTight], but shifted so the first box sits at
         * its leading kern, and sized to the summed logical advance of the
         * range rather than its ink extent.
         */
        fun fragmentRangeLogical(
            result: MathLayoutResult,
            range: IntRange,
            leadingPx: Float,
        ): RenderPlan {
            // Height and baseline come unchanged from the ink-tight plan, and only x positions and
            // width change.
            val ink = fragmentRangeInkTight(result, range, leadingPx)
            // An empty range makes first() throw here.
            val fragments = range.map { result.fragments[it] }
            // All boxes move by the same gap, so the first box lands at its leading kern and the
            // spacing between boxes is kept. For example, an ink-tight first x of 3 with kern 1
            // gives gap -2.
            val gap = fragments.first().leadingKernPx - ink.boxes.first().x
            val width = fragments.sumOf {
                (it.leadingKernPx + it.box.width + it.trailingAdvancePx).toDouble()
            }.toFloat().coerceAtLeast(0f)
            return ink.copy(
                boxes = ink.boxes.map { it.copy(x = it.x + gap) },
                width = width,
            )
        }

        /**
         * Ink-tight plan for a range of fragments laid out one after another,
         * translated so the leftmost ink (or the origin) lands at x = 0.
         */
        fun fragmentRangeInkTight(
            result: MathLayoutResult,
            range: IntRange,
            leadingPx: Float,
        ): RenderPlan {
            // A one-element range uses the single-fragment path.
            if (range.first == range.last) {
                return fragmentInkTight(result, range.first, leadingPx)
            }
            // Accumulate each fragment's pen position and the union of
            // their ink bounds.
            val pens = mutableListOf<Pair<MathBox, Float>>()
            var pen = 0f
            // Bounds start at zero so the origin and baseline always fall inside the extent.
            var inkLeft = 0f
            var inkRight = 0f
            var inkTop = 0f
            var inkBottom = 0f
            for (index in range) {
                val fragment = result.fragments[index]
                val x = pen + fragment.leadingKernPx
                pens += fragment.box to x
                inkLeft = minOf(inkLeft, x + fragment.box.inkBounds.left)
                inkRight = maxOf(inkRight, x + fragment.box.inkBounds.right)
                inkTop = minOf(inkTop, fragment.box.inkBounds.top)
                inkBottom = maxOf(inkBottom, fragment.box.inkBounds.bottom)
                // Including the pen after each fragment makes trailing advance count toward the
                // right edge, not just ink. For example, two fragments with kern 0, width 10,
                // advance 2 and first ink left -1 give pens 0 and 12, boxes at 1 and 13, and width
                // 25.
                pen = x + (fragment.box.width + fragment.trailingAdvancePx)
                inkRight = maxOf(inkRight, pen)
            }
            // This is the same vertical rule as inkTight, applied to the union of ink across the
            // range.
            val top = (-inkTop).coerceAtLeast(0f) + leadingPx
            val bottom = inkBottom.coerceAtLeast(0f) + leadingPx
            return RenderPlan(
                boxes = pens.map { (box, x) ->
                    PositionedBox(box = box, x = x - inkLeft, y = top)
                },
                width = inkRight - inkLeft,
                height = top + bottom,
                firstBaseline = top,
            )
        }
    }
}
