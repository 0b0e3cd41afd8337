/*
 * Shares one formula render cache through composition and builds the keys it is looked up by. A
 * key holds the source, the layout-relevant config, the density and the font scale.
 */
package com.hrm.latex.renderer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Density
import com.hrm.latex.renderer.model.HighlightConfig
import com.hrm.latex.renderer.model.LatexConfig
import com.hrm.latex.renderer.model.LatexTheme

/**
 * With no provider, readers get null, meaning no cache.
 */
val LocalLatexRenderCache: ProvidableCompositionLocal<LatexRenderCache?> = staticCompositionLocalOf { null }

@Composable
public fun rememberLatexRenderCache(maxEntries: Int = 128): LatexRenderCache {
    // Keyed on maxEntries, so changing it starts a new, empty cache.
    return remember(maxEntries) { LatexRenderCache(maxEntries) }
}

internal fun latexRenderKey(
    latex: String,
    config: LatexConfig,
    density: Density,
    isDarkTheme: Boolean,
): LatexRenderKey {
    // A fixed theme draws the same in either mode, so its dark flag becomes false and light and
    // dark share one entry.
    return LatexRenderKey(
        latex = latex,
        // Accessibility, highlight and the node callback are reset so they do not split the cache
        layoutConfig = config.copy(
            accessibilityEnabled = false,
            highlight = HighlightConfig(),
            onNodeClick = null,
        ),
        isDarkTheme = isDarkTheme.takeIf { config.theme is LatexTheme.Adaptive } ?: false,
        density = density.density,
        fontScale = density.fontScale,
    )
}
