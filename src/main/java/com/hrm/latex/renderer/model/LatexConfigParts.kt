package com.hrm.latex.renderer.model

import androidx.compose.ui.graphics.Color

/** Breaks a long formula onto more lines when [enabled], at [maxWidth] pixels. */
data class LineBreakingConfig(
    val enabled: Boolean = false,
    val maxWidth: Float? = null,
)

/** The parts of a formula drawn highlighted. */
data class HighlightConfig(
    val ranges: List<HighlightRange> = emptyList(),
)

/** The formula colour and the background behind it. */
data class LatexThemeColors(
    val color: Color,
    val backgroundColor: Color,
)
