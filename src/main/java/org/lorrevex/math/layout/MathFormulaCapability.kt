// Stand-in for the missing capability checks and line breakers: a formula with diagnostics needs the
// fallback renderer; lines are filled greedily fragment by fragment.
package org.lorrevex.math.layout

import org.lorrevex.math.core.MathBrokenLayout
import org.lorrevex.math.core.MathBrokenLine
import org.lorrevex.math.core.MathDiagnostic
import org.lorrevex.math.core.MathLayoutResult
import org.lorrevex.math.core.MathLineBreakPolicy
import org.lorrevex.math.core.MathLineFragmentPlacement

/** Whether a formula can be drawn by this engine, or needs the host's fallback. */
public sealed interface MathFormulaCapabilityResult {
    public data class Ready(val layoutResult: MathLayoutResult) : MathFormulaCapabilityResult

    public data class FallbackRequired(
        val source: String,
        val diagnostics: List<MathDiagnostic>,
    ) : MathFormulaCapabilityResult
}

public object MathFormulaCapabilityClassifier {
    public fun classify(result: MathLayoutResult): MathFormulaCapabilityResult =
        if (result.diagnostics.isEmpty()) MathFormulaCapabilityResult.Ready(result)
        else classify(result, result.diagnostics)

    public fun classify(
        result: MathLayoutResult,
        diagnostics: List<MathDiagnostic>,
    ): MathFormulaCapabilityResult.FallbackRequired =
        MathFormulaCapabilityResult.FallbackRequired(result.source, diagnostics)
}

/** Thrown where a formula needs a fallback and the caller gave none. */
public class MathFormulaStrictException(
    public val failure: MathFormulaCapabilityResult.FallbackRequired,
) : IllegalStateException("formula needs a fallback: ${failure.diagnostics.joinToString { it.message }}")

/** Breaks an inline formula into lines at most [maxWidth] wide. */
public fun MathLayoutResult.breakIntoLines(maxWidth: Float): MathBrokenLayout =
    fillLines(maxWidth, MathLineBreakPolicy.InlineTrailingOperators)

/** Breaks a display formula into lines at most [widthPx] wide. */
public fun breakResponsiveDisplayLines(result: MathLayoutResult, widthPx: Float): MathBrokenLayout =
    result.fillLines(widthPx, MathLineBreakPolicy.ResponsiveDisplayLeadingOperators)

private fun MathLayoutResult.fillLines(maxWidth: Float, policy: MathLineBreakPolicy): MathBrokenLayout {
    val lines = mutableListOf<MathBrokenLine>()
    var placements = mutableListOf<MathLineFragmentPlacement>()
    var x = 0f
    var ascent = 0f
    var descent = 0f
    fun closeLine() {
        if (placements.isEmpty()) return
        lines += MathBrokenLine(
            fragments = placements,
            width = x,
            ascent = ascent,
            descent = descent,
            unbreakableOverflow = placements.size == 1 && x > maxWidth,
        )
        placements = mutableListOf()
        x = 0f
        ascent = 0f
        descent = 0f
    }
    fragments.forEachIndexed { index, fragment ->
        if (placements.isNotEmpty() && x + fragment.leadingKernPx + fragment.box.width > maxWidth) closeLine()
        placements += MathLineFragmentPlacement(index, x + fragment.leadingKernPx, fragment.trailingAdvancePx)
        x += fragment.leadingKernPx + fragment.box.width + fragment.trailingAdvancePx
        ascent = maxOf(ascent, fragment.box.ascent)
        descent = maxOf(descent, fragment.box.descent)
    }
    closeLine()
    return MathBrokenLayout(policy, lines, lines.maxOfOrNull { it.width } ?: 0f)
}
