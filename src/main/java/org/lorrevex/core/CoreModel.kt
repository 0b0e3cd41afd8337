package org.lorrevex.core

/** The direction lines run and stack. */
enum class WritingMode {
    HorizontalTb,
}

/**
 * Rounds a line's measure down to whole ideographic cells when [enabled]; [lastLineAlignment]
 * places a short last line.
 */
data class LineLengthGrid(
    val enabled: Boolean = true,
    val lastLineAlignment: LastLineAlignment = LastLineAlignment.Start,
)

/** The width a paragraph is laid out in, in pixels; [maxLines] limits it when set. */
data class LayoutConstraints(val maxWidth: Float, val maxLines: Int? = null)

/** A styled run of the paragraph's text. */
data class TextSpan(val range: TextRange, val style: TextStyle)

/** A forced line break at [range]. */
data class LineBreakSpan(val range: TextRange)

/** An emphasis-dot (or other) decoration over [range]. */
data class DecorationSpan(val range: TextRange, val kind: String = "emphasis-dot")

/** Whether an edge of a cluster is wide (ideographic) or narrow (Western) for spacing. */
enum class EastAsianSpacingValue {
    Wide,
    Narrow,
}

/** The spacing class of a cluster's leading and trailing edges. */
data class EastAsianSpacingEdges(
    val leading: EastAsianSpacingValue?,
    val trailing: EastAsianSpacingValue?,
)

/** How an inline object's edge takes part in spacing; [fixed] never adjusts. */
data class InlineObjectBoundaryAdjustment(val adjustable: Boolean) {
    companion object {
        val fixed = InlineObjectBoundaryAdjustment(adjustable = false)
    }
}

/** One share of a push-in line repair: how much [clusterIndex] shrank. */
data class LineRepairAllocationInfo(val clusterIndex: Int, val shrink: Float)

/** The smallest unit the layout never splits: [text] at [range], drawn as [displayText], [advance] wide. */
data class Cluster(
    val range: TextRange,
    val text: String,
    val displayText: String = text,
    val fontKey: String = "",
    val advance: Float = 0f,
)

/** One laid-out line: its text [range], position and metrics. */
data class LineBox(
    val range: TextRange,
    val top: Float,
    val baseline: Float,
    val ascent: Float,
    val descent: Float,
    val indent: Float = 0f,
    val visualWidth: Float,
    val hangingPunctuationAdvance: Float = 0f,
) {
    val bottom: Float get() = baseline + descent
}

/** A cluster placed on a line: its box and where its glyphs are drawn. */
data class PositionedCluster(
    val range: TextRange,
    val lineIndex: Int,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val drawX: Float,
    val baseline: Float,
)

/** The measure a paragraph's lines were fitted to, after the grid was applied. */
data class LineLengthGridDecision(val measure: Float, val cells: Int)

/** Where an emphasis dot was drawn for the cluster at [clusterRange]. */
data class DecorationDecisionInfo(
    val clusterRange: TextRange,
    val applied: Boolean,
    val anchorX: Float,
    val anchorY: Float,
    val dotDiameter: Float,
)

/** What a layout decided, for painting and debugging. */
data class LayoutDebugInfo(
    val lineLengthGridDecision: LineLengthGridDecision? = null,
    val decorationDecisions: List<DecorationDecisionInfo> = emptyList(),
    val rubyDecisions: List<RubyDecisionInfo> = emptyList(),
)

/** Places each cluster of [result] on its line, left to right. */
fun positionedClusters(result: LayoutResult): List<PositionedCluster> {
    val placed = ArrayList<PositionedCluster>(result.clusters.size)
    result.lines.forEachIndexed { lineIndex, line ->
        var x = line.indent
        for (cluster in result.clusters) {
            if (cluster.range.start < line.range.start || cluster.range.end > line.range.end) continue
            placed += PositionedCluster(
                range = cluster.range,
                lineIndex = lineIndex,
                left = x,
                top = line.top,
                right = x + cluster.advance,
                bottom = line.bottom,
                drawX = x,
                baseline = line.baseline,
            )
            x += cluster.advance
        }
    }
    return placed
}
