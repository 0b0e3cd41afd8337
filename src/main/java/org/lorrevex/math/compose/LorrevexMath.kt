// Written for this build (no served package provides this entry point): resolves a formula and draws it
// through InlineLorrevexMath or ScrollableDisplayLorrevexMath.
package org.lorrevex.math.compose

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import org.lorrevex.math.core.MathMode
import org.lorrevex.math.layout.MathComposeFontFace
import org.lorrevex.math.layout.MathFormulaCapabilityClassifier
import org.lorrevex.math.layout.MathFormulaCapabilityResult
import org.lorrevex.math.layout.MathLayoutEngine
import org.lorrevex.math.layout.MathLayoutOptions
import org.lorrevex.math.layout.MathTextRunProvider

/** Lays out [tex] with [engine] under [options] and resolves whether it can be drawn here. */
internal fun resolveLorrevexMathFormula(
    engine: MathLayoutEngine,
    tex: String,
    options: MathLayoutOptions,
    face: MathComposeFontFace,
    textRunProvider: MathTextRunProvider,
    color: Color,
): LorrevexMathFormula = LorrevexMathFormula(
    ResolvedFormulaCapability(
        face = face,
        textRunProvider = textRunProvider,
        capability = MathFormulaCapabilityClassifier.classify(engine.layout(tex, options)),
        requestedLineHeightPx = null,
        resolvedFontSizePx = options.fontSizePx,
        color = color,
        displayWidthPx = options.displayWidthPx,
    ),
)

/** Draws [formula] inline or as a display by its mode; [fallback] draws one this engine cannot. */
@Composable
public fun LorrevexMath(
    formula: LorrevexMathFormula,
    modifier: Modifier = Modifier,
    fallback: @Composable (MathFormulaCapabilityResult.FallbackRequired) -> Unit,
) {
    // The capability was settled when the formula was resolved (resolveLorrevexMathFormula
    // classifies the engine's layout there), so this call only reads it and lays nothing out
    // again.
    val resolved = formula.resolved
    // A formula that needs a fallback returns here after composing [fallback] with its capability,
    // so neither drawing path below runs for it.
    val result = when (val capability = resolved.capability) {
        is MathFormulaCapabilityResult.Ready -> capability.layoutResult
        is MathFormulaCapabilityResult.FallbackRequired -> return fallback(capability)
    }
    // Both paths get the same modifier, so accessibility services read the formula's TeX source as
    // its description.
    val described = modifier.semantics { contentDescription = result.source }
    // The mode comes from the layout result, not from the caller, so one entry point serves both
    // inline and display math.
    when (result.mode) {
        // Inline math is drawn with softWrap off, so it is not broken across lines here; its
        // layout callback is ignored.
        MathMode.Inline -> InlineLorrevexMath(
            result = result,
            modifier = described,
            requestedLineHeightPx = resolved.requestedLineHeightPx,
            color = resolved.color,
            softWrap = false,
            face = resolved.face,
            textRunProvider = resolved.textRunProvider,
            onMathLayout = {},
            fallback = fallback,
        )
        // Display math may wrap and scrolls horizontally within displayWidthPx; checkNotNull
        // throws IllegalStateException if the formula was resolved without a text run provider.
        MathMode.Display -> ScrollableDisplayLorrevexMath(
            result = result,
            requestedLineHeightPx = resolved.requestedLineHeightPx,
            color = resolved.color,
            softWrap = true,
            face = resolved.face,
            textRunProvider = checkNotNull(resolved.textRunProvider),
            scrollState = rememberScrollState(),
            horizontalInsetPx = 0f,
            displayContentWidthPx = resolved.displayWidthPx,
            modifier = described,
            onMathLayout = {},
            fallback = fallback,
        )
    }
}
