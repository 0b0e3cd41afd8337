/*
 * Wraps a resolved formula capability and exposes its layout result when the capability is Ready,
 * or its fallback failure when it is FallbackRequired. Each metrics method returns null without a
 * ready layout. Otherwise it passes the layout and a strut size to a RenderPlan function and
 * copies the plan's width, height and first baseline into presentation metrics.
 */
package org.lorrevex.math.compose

import org.lorrevex.math.core.MathLayoutResult
import org.lorrevex.math.layout.MathFormulaCapabilityResult

public class LorrevexMathFormula internal constructor(
    internal val resolved: ResolvedFormulaCapability,
) {
    public val layoutResult: MathLayoutResult?
        get() = (resolved.capability as? MathFormulaCapabilityResult.Ready)?.layoutResult

    public val failure: MathFormulaCapabilityResult.FallbackRequired?
        get() = resolved.capability as? MathFormulaCapabilityResult.FallbackRequired

    public fun presentationMetrics(fragmentIndex: Int? = null): LorrevexMathPresentationMetrics? {
        val layout = layoutResult ?: return null
        // The strut is 5% of the resolved font size, so 20px gives 1px. All three metrics methods
        // repeat this same factor.
        val strutPx = resolved.resolvedFontSizePx * 0.05f
        return when (fragmentIndex) {
            // A null index measures the whole layout unbroken, and any other value selects a
            // single fragment.
            null -> RenderPlan.unbrokenInkTight(layout, strutPx)
            else -> RenderPlan.fragmentInkTight(layout, fragmentIndex, strutPx)
        }.let { LorrevexMathPresentationMetrics(width = it.width, height = it.height, alignmentBaseline = it.firstBaseline) }
    }

    public fun presentationMetrics(fragmentIndices: IntRange): LorrevexMathPresentationMetrics? {
        val layout = layoutResult ?: return null
        val strutPx = resolved.resolvedFontSizePx * 0.05f
        val plan = RenderPlan.fragmentRangeInkTight(layout, fragmentIndices, strutPx)
        return LorrevexMathPresentationMetrics(width = plan.width, height = plan.height, alignmentBaseline = plan.firstBaseline)
    }

    public fun logicalFragmentMetrics(fragmentIndices: IntRange): LorrevexMathPresentationMetrics? {
        val layout = layoutResult ?: return null
        val strutPx = resolved.resolvedFontSizePx * 0.05f
        val plan = RenderPlan.fragmentRangeLogical(layout, fragmentIndices, strutPx)
        return LorrevexMathPresentationMetrics(
            width = plan.width,
            height = plan.height,
            alignmentBaseline = plan.firstBaseline
        )
    }
}
