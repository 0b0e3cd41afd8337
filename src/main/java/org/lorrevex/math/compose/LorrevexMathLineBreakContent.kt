/*
 * Measures an inline formula, optionally breaks it into lines to fit the available width, and
 * renders either the math or a caller-supplied fallback. lineBreakFailure turns line-breaking
 * diagnostics into a fallback decision. The remembered measure block calls it after breaking,
 * subcomposes exactly one slot, measures that slot with the incoming constraints, and reports its
 * size and first baseline.
 */
package org.lorrevex.math.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import org.lorrevex.math.core.MathBrokenLayout
import org.lorrevex.math.core.MathLayoutResult
import org.lorrevex.math.layout.MathComposeFontFace
import org.lorrevex.math.layout.MathFormulaCapabilityClassifier
import org.lorrevex.math.layout.MathFormulaCapabilityResult
import org.lorrevex.math.layout.MathFormulaStrictException
import org.lorrevex.math.layout.MathTextRunProvider
import org.lorrevex.math.layout.breakIntoLines

internal fun lineBreakFailure(
    result: MathLayoutResult,
    broken: MathBrokenLayout?,
): MathFormulaCapabilityResult.FallbackRequired? {
    // A missing broken layout (wrapping was skipped) and an empty diagnostics list both mean no
    // fallback; only non-empty diagnostics reach the classifier, whose answer may still be null.
    val diagnostics = broken?.diagnostics?.takeIf { it.isNotEmpty() }
        ?: return null
    return MathFormulaCapabilityClassifier.classify(result, diagnostics)
}

@Composable
internal fun InlineLorrevexMath(
    result: MathLayoutResult,
    modifier: Modifier,
    requestedLineHeightPx: Float?,
    color: Color,
    softWrap: Boolean,
    face: MathComposeFontFace,
    textRunProvider: MathTextRunProvider?,
    onMathLayout: (MathLayoutResult) -> Unit,
    fallback: (@Composable (MathFormulaCapabilityResult.FallbackRequired) -> Unit)?,
) {
    // The measure block is rebuilt whenever any of these inputs changes, so the closure never
    // keeps an old color, font or callback.
    val measure = remember<SubcomposeMeasureScope.(Constraints) -> MeasureResult>(
        softWrap,
        result,
        fallback,
        requestedLineHeightPx,
        onMathLayout,
        color,
        face,
        textRunProvider,
    ) {
        { constraints ->
            val broken = if (
                softWrap &&
                constraints.hasBoundedWidth &&
                result.fragments.size > 1
            ) {
                // Breaking is attempted only when soft wrap is on, the width is bounded and there
                // is more than one fragment; a max width of 0 is raised to 1f so the break width
                // stays positive.
                result.breakIntoLines(constraints.maxWidth.toFloat().coerceAtLeast(1f))
            } else {
                null
            }
            val fallbackResult = lineBreakFailure(result, broken)
            val measurable = if (fallbackResult != null) {
                // With no fallback composable, a required fallback becomes a
                // MathFormulaStrictException thrown during measurement.
                val fallbackContent = fallback
                    ?: throw MathFormulaStrictException(fallbackResult)
                subcompose(InlineFormulaSlot.Fallback) {
                    // propagateMinConstraints passes the incoming minimum size on to the fallback
                    // content.
                    Box(contentAlignment = Alignment.TopStart, propagateMinConstraints = true) {
                        fallbackContent(fallbackResult)
                    }
                }.single()
            } else {
                val plan = broken
                    ?.let { RenderPlan.broken(result, it, requestedLineHeightPx) }
                    ?: RenderPlan.unbroken(result, requestedLineHeightPx)
                subcompose(InlineFormulaSlot.Math) {
                    // SideEffect runs after this slot composes successfully, so onMathLayout is
                    // reported only on the math path and never on the fallback path.
                    val layoutCallback = remember(onMathLayout, result) { { onMathLayout(result) } }
                    SideEffect(layoutCallback)
                    FixedLorrevexMathPlan(plan, Modifier, color, face, textRunProvider)
                }.single()
            }
            // Each slot must yield exactly one measurable, or single() throws; it is measured with
            // the unchanged constraints and placed at the origin.
            val placeable = measurable.measure(constraints)
            val baseline = placeable[FirstBaseline]
            // Expose the first baseline only when the content reports one.
            layout(
                placeable.width,
                placeable.height,
                if (baseline == AlignmentLine.Unspecified) emptyMap() else mapOf(FirstBaseline to baseline),
            ) { placeable.place(0, 0) }
        }
    }
    SubcomposeLayout(modifier, measure)
}
