package org.lorrevex.math.core

/** An axis-aligned rectangle in pixels, relative to a box's origin on its baseline. */
public data class MathRect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
    val width: Float get() = right - left
    val height: Float get() = bottom - top
}

/** A laid-out box: [width] wide, [ascent] above and [descent] below its baseline. */
public data class MathBox(
    val width: Float,
    val ascent: Float,
    val descent: Float,
    val inkBounds: MathRect = MathRect(0f, -ascent, width, descent),
    /** Runs of host text drawn in this box, relative to its origin. */
    val hostTextRuns: List<MathHostTextRunPlacement> = emptyList(),
) {
    val visualLeft: Float get() = inkBounds.left
    val visualRight: Float get() = inkBounds.right
    val visualWidth: Float get() = inkBounds.right - inkBounds.left
}

/** TeX's four styles: display, text, script and scriptscript. */
public enum class MathStyleLevel {
    Display,
    Text,
    Script,
    ScriptScript,
}

/** A TeX style: its [level] and whether it is cramped (exponents set lower). */
public data class MathStyle(val level: MathStyleLevel, val cramped: Boolean = false)

/** How glue after a fragment may stretch or shrink, [naturalPx] wide at rest. */
public data class MathGlueAdjustment(
    val naturalPx: Float,
    val stretchPx: Float = 0f,
    val shrinkPx: Float = 0f,
) {
    /** The width when fully shrunk. */
    val minimumPx: Float get() = naturalPx - shrinkPx
}

/** Kinds of place a formula may break between lines. */
public enum class MathBreakKind {
    AfterRelation,
    AfterBinary,
    Explicit,
}

/** A place after fragment [fragmentIndex] where an inline formula may break, at [penalty]. */
public data class MathBreakOpportunity(
    val fragmentIndex: Int,
    val kind: MathBreakKind,
    val penalty: Int,
)

/** Diagnostic codes. */
public enum class DiagnosticCode {
    UnknownCommand,
    UnbalancedGroup,
    SourceLengthLimitExceeded,
    NestingDepthLimitExceeded,
    NodeCountLimitExceeded,
    MalformedFont,
}

/** A problem found in a formula's source at [range]. */
public data class MathDiagnostic(
    val code: DiagnosticCode,
    val message: String,
    val range: SourceRange,
)

/** A formula's line metrics: [ascent] and [descent] from the baseline in pixels. */
public data class MathFormulaLineMetrics(val ascent: Float, val descent: Float) {
    val logicalAscentPx: Float get() = ascent
    val logicalHeightPx: Float get() = ascent + descent

    /** These metrics widened to hold ink reaching [visualAscent] above and [visualDescent] below. */
    fun forInk(visualAscent: Float, visualDescent: Float): MathFormulaLineMetrics =
        MathFormulaLineMetrics(maxOf(ascent, visualAscent), maxOf(descent, visualDescent))
}

/**
 * A display formula with equation tags, laid out for a viewport [viewportWidthPx] wide: the [body]
 * at [bodyLogicalX], the [tags] and any [pinnedClauses] that stay put while the body scrolls.
 */
public data class MathTaggedDisplayReplay(
    val body: MathBox,
    val bodyLogicalX: Float,
    val viewportWidthPx: Float,
    val tags: List<MathEquationTagReplay>,
    val pinnedClauses: List<MathEquationTagReplay> = emptyList(),
)

/** Bounds on what one formula may use, so hostile input cannot exhaust memory or time. */
public data class MathResourceLimits(
    val maximumSourceLength: Int = 16_384,
    val maximumNestingDepth: Int = 64,
    val maximumNodeCount: Int = 8_192,
) {
    public companion object {
        public val Default: MathResourceLimits = MathResourceLimits()
    }
}
