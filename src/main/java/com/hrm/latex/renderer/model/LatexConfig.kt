package com.hrm.latex.renderer.model

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.hrm.latex.renderer.font.MathFont

/**
 * Configuration for LaTeX rendering.
 *
 * @property fontSize Default font size for rendering
 * @property mathFont Math font to use
 * @property theme Theme colors for rendering
 * @property lineBreaking Line breaking configuration
 * @property highlight In-formula highlighting configuration
 * @property accessibilityEnabled Enable accessibility semantics
 * @property onNodeClick Callback for clicking on layout nodes (startOffset, endOffset, latex): the clicked node's source range
 * @property onHyperlinkClick Callback for clicking on hyperlinks
 * @property enableLayoutCache Enable layout caching
 */
data class LatexConfig(
    val fontSize: TextUnit = 20.sp,
    val mathFont: MathFont = MathFont.Default,
    val theme: LatexTheme = LatexTheme.auto(),
    val lineBreaking: LineBreakingConfig = LineBreakingConfig(),
    val highlight: HighlightConfig = HighlightConfig(),
    val accessibilityEnabled: Boolean = false,
    val onNodeClick: ((startOffset: Int, endOffset: Int, latex: String) -> Unit)? = null,
    val onHyperlinkClick: ((url: String) -> Unit)? = null,
    val enableLayoutCache: Boolean = false,
)
