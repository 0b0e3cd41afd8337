package com.hrm.latex.renderer.measure

/** The size of a drawn formula in pixels, with and without its padding. */
data class LatexDimensions(
    val widthPx: Float,
    val heightPx: Float,
    val baselinePx: Float,
    val contentWidthPx: Float,
    val contentHeightPx: Float,
    val contentBaselinePx: Float,
)
