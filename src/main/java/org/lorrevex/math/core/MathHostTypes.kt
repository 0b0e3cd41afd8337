// Stand-in for the missing core types around host text runs, broken layouts, faces and resource checks.
package org.lorrevex.math.core

/** Names one run of host text measured for a formula. */
@JvmInline
public value class MathHostTextRunId(val value: Int)

/** A host text run placed in a box: [x] and [baselineY] from the box origin, [ascent] above it. */
public data class MathHostTextRunPlacement(
    val runId: MathHostTextRunId,
    val x: Float,
    val baselineY: Float,
    val ascent: Float,
    val paintColor: MathPaintColor? = null,
)

/** Why host text cannot stand in for a run (e.g. no face for the script). */
public data class MathHostTextCapabilityIssue(val message: String, val range: SourceRange)

/** Which host face drew a glyph, and why. */
public data class MathHostTextFaceDecision(val faceId: MathFaceId, val reason: MathFontFallbackReason)

/** A math face, e.g. `lete-regular`. */
@JvmInline
public value class MathFaceId(val value: String) {
    public companion object {
        public val legacySingleFace: MathFaceId = MathFaceId("legacy")
    }
}

/** Why a glyph came from the face it did. */
public enum class MathFontFallbackReason {
    RequestedFace,
    MissingGlyph,
    HostText,
}

/** One line of a broken formula: its fragments placed from the line's left edge. */
public data class MathBrokenLine(
    val fragments: List<MathLineFragmentPlacement>,
    val width: Float,
    val ascent: Float,
    val descent: Float,
    val visualLeft: Float = 0f,
    val horizontalOffsetPx: Float = 0f,
    val pinned: Boolean = false,
    /** A single fragment wider than the line. */
    val unbreakableOverflow: Boolean = false,
)

/** A formula broken into [lines] under [policy]; [width] is the widest line. */
public data class MathBrokenLayout(
    val policy: MathLineBreakPolicy,
    val lines: List<MathBrokenLine>,
    val width: Float,
    val diagnostics: List<MathDiagnostic> = emptyList(),
)

/** A diagnostic for a resource [limitName] whose [actual] use passed its [maximum]. */
public fun mathResourceLimitDiagnostic(
    code: DiagnosticCode,
    limitName: String,
    actual: Int,
    maximum: Int,
    range: SourceRange,
): MathDiagnostic = MathDiagnostic(code, "$limitName $actual exceeds the limit of $maximum", range)

/** Checks the nesting depth and node count of the lists under [root]; null when within [limits]. */
public fun inspectMathAstResources(root: MathList, limits: MathResourceLimits): MathDiagnostic? {
    var nodes = 0
    var deepest = 0
    fun visit(node: MathNode, depth: Int) {
        nodes++
        deepest = maxOf(deepest, depth)
        if (node is MathList) node.children.forEach { visit(it, depth + 1) }
    }
    visit(root, 0)
    return when {
        deepest > limits.maximumNestingDepth -> mathResourceLimitDiagnostic(
            DiagnosticCode.NestingDepthLimitExceeded, "nestingDepth", deepest, limits.maximumNestingDepth, root.range,
        )
        nodes > limits.maximumNodeCount -> mathResourceLimitDiagnostic(
            DiagnosticCode.NodeCountLimitExceeded, "nodeCount", nodes, limits.maximumNodeCount, root.range,
        )
        else -> null
    }
}
