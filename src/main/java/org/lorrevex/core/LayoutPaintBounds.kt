/*
 * Measures how far painted content reaches past its clusters' boxes, and picks a clip edge for a
 * line. visiblePaintOverhang indexes positioned clusters by range, then feeds glyph ink, applied
 * emphasis dots and ruby boxes into four per-side running maxima, counting only content whose base
 * lies in the viewport.
 */
package org.lorrevex.core

/**
 * With hanging punctuation, the clip edge is the end of the indented content (indent 10 plus
 * visualWidth 200 gives 210); otherwise it is the viewport width.
 */
internal fun LineBox.legalHangingPunctuationClipEdge(viewportWidth: Float): Float =
    if (hangingPunctuationAdvance > 0f) indent + visualWidth else viewportWidth

/**
 * Computes how far glyph ink, emphasis dots and ruby annotations extend beyond the boxes
 * of the clusters they belong to, considering only clusters that intersect the viewport.
 */
internal fun LayoutResult.visiblePaintOverhang(
    viewportWidth: Float,
    viewportHeight: Float,
    positionedClusters: List<PositionedCluster> = positionedClusters(this),
): LayoutPaintOverhang {
    // Glyphs and dots find their cluster by exact range; if two clusters share a range, the last
    // one wins.
    val positionedByRange = positionedClusters.associateBy { it.range }
    // The maxima start at zero, so paint that stays inside its box never gives a negative
    // overhang.
    var maxLeft = 0f
    var maxTop = 0f
    var maxRight = 0f
    var maxBottom = 0f

    // Grows the overhang by the paint rect's excess over a visible cluster's box.
    fun includePaint(cluster: PositionedCluster, left: Float, top: Float, right: Float, bottom: Float) {
        if (cluster.right <= 0f || cluster.left >= viewportWidth || cluster.bottom <= 0f || cluster.top >= viewportHeight) return
        // Example: a cluster whose left is 50 and ink whose left is 47 raise maxLeft to 3.
        maxLeft = maxOf(maxLeft, cluster.left - left)
        maxTop = maxOf(maxTop, cluster.top - top)
        maxRight = maxOf(maxRight, right - cluster.right)
        maxBottom = maxOf(maxBottom, bottom - cluster.bottom)
    }

    for (run in glyphRuns) {
        for (glyph in run.glyphs) {
            // A glyph adds nothing if it has no ink bounds or if its range matches no positioned
            // cluster.
            val bounds = glyph.bounds ?: continue
            val cluster = positionedByRange[glyph.clusterRange] ?: continue
            includePaint(
                cluster = cluster,
                left = cluster.drawX + glyph.x + bounds.left,
                top = cluster.baseline + glyph.y + bounds.top,
                right = cluster.drawX + glyph.x + bounds.right,
                bottom = cluster.baseline + glyph.y + bounds.bottom,
            )
        }
    }

    for (decision in debug.decorationDecisions) {
        if (!decision.applied || decision.dotDiameter <= 0f) continue
        val cluster = positionedByRange[decision.clusterRange] ?: continue
        // Each dot is bounded by a square of its diameter around the anchor, so diameter 6 at
        // anchorY 20 spans 17 to 23.
        val radius = decision.dotDiameter / 2f
        includePaint(
            cluster = cluster,
            left = decision.anchorX - radius,
            top = decision.anchorY - radius,
            right = decision.anchorX + radius,
            bottom = decision.anchorY + radius,
        )
    }

    for (ruby in debug.rubyDecisions) {
        // The ruby base is every cluster on the ruby's line that lies fully inside its base range,
        // merged into one box.
        val baseClusters = positionedClusters.filter { cluster ->
            cluster.lineIndex == ruby.lineIndex &&
                cluster.range.start >= ruby.baseRange.start &&
                cluster.range.end <= ruby.baseRange.end
        }
        if (baseClusters.isEmpty()) continue
        val baseLeft = baseClusters.minOf { it.left }
        val baseTop = baseClusters.minOf { it.top }
        val baseRight = baseClusters.maxOf { it.right }
        val baseBottom = baseClusters.maxOf { it.bottom }
        // Visibility is tested on the merged base box, not per cluster, which is why includePaint
        // is not used here.
        if (baseRight <= 0f || baseLeft >= viewportWidth || baseBottom <= 0f || baseTop >= viewportHeight) continue
        val rubyLeft = ruby.centerX - ruby.width / 2f
        // The ruby box rises by its ascent above the baseline and drops by its descent below it.
        val rubyTop = ruby.baselineY - ruby.ascent
        val rubyRight = ruby.centerX + ruby.width / 2f
        val rubyBottom = ruby.baselineY + ruby.descent
        maxLeft = maxOf(maxLeft, baseLeft - rubyLeft)
        maxTop = maxOf(maxTop, baseTop - rubyTop)
        maxRight = maxOf(maxRight, rubyRight - baseRight)
        maxBottom = maxOf(maxBottom, rubyBottom - baseBottom)
    }

    return LayoutPaintOverhang(
        left = maxLeft,
        top = maxTop,
        right = maxRight,
        bottom = maxBottom,
    )
}
