/*
 * Renders a list of parsed LaTeX nodes onto a Compose canvas sized to their measured layout, for
 * use in an editor. Theme colors, fonts and a render context are resolved and remembered, then the
 * nodes are measured again only when their inputs change. Measuring can fill a caller-supplied
 * layout map and reuse a layout cache. The measured result sets the canvas size, drives the
 * drawing and is reported through a callback after each new measurement. An optional overlay then
 * draws on top.
 */
package com.hrm.latex.renderer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.font.MathFontProviderFactory
import com.hrm.latex.renderer.layout.LatexRenderer
import com.hrm.latex.renderer.layout.LayoutCache
import com.hrm.latex.renderer.layout.LayoutMap
import com.hrm.latex.renderer.model.LatexConfig
import com.hrm.latex.renderer.model.defaultLatexFontFamilies
import com.hrm.latex.renderer.model.resolveThemeColors
import com.hrm.latex.renderer.model.toContext

@Composable
fun LatexEditorCanvas(
    children: List<LatexNode>,
    modifier: Modifier = Modifier,
    config: LatexConfig = LatexConfig(),
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    layoutMap: LayoutMap? = null,
    onRenderInfoChanged: ((EditorRenderInfo) -> Unit)? = null,
    overlay: (DrawScope.() -> Unit)? = null,
) {
    val colors = resolveThemeColors(config, isDarkTheme)
    val fonts = defaultLatexFontFamilies()
    // The font provider is rebuilt only when the font families object changes, so the context
    // below stays stable across recompositions.
    val mathFontProvider = remember(fonts) {
        MathFontProviderFactory.create(fonts)
    }
    val context = remember(config, isDarkTheme, fonts, mathFontProvider) {
        config.toContext(isDarkTheme, fonts, mathFontProvider)
    }
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current

    // A new cache is created only when the enableLayoutCache flag flips; with the flag off,
    // measurement runs without any cache.
    val layoutCache = remember(config.enableLayoutCache) {
        if (config.enableLayoutCache) LayoutCache() else null
    }

    // Remeasures when children, context, density or layoutMap change, so a new map is filled;
    // passing a different layoutCache alone does not rerun it. The map is cleared first so entries
    // from the previous layout never linger.
    val result = remember(children, context, density, layoutMap) {
        layoutMap?.clear()
        LatexRenderer.measure(children, context, textMeasurer, density, layoutMap = layoutMap, layoutCache = layoutCache)
    }

    // Keyed on result, so the callback fires once per new measurement rather than on every
    // recomposition.
    LaunchedEffect(result) {
        onRenderInfoChanged?.invoke(
            EditorRenderInfo(
                canvasWidth = result.canvasWidth,
                canvasHeight = result.canvasHeight,
                horizontalPadding = result.horizontalPadding,
                verticalPadding = result.verticalPadding,
            )
        )
    }

    val widthDp = with(density) { result.canvasWidth.toDp() }
    val heightDp = with(density) { result.canvasHeight.toDp() }

    Canvas(
        modifier = modifier.size(widthDp, heightDp),
    ) {
        LatexRenderer.draw(this, result, colors.backgroundColor)
        // The overlay runs after the LaTeX draw, so it paints over the rendered math.
        overlay?.invoke(this)
    }
}
