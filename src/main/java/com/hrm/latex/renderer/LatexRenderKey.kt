/*
 * Equality over all five fields decides which cache entry a formula shares.
 */
package com.hrm.latex.renderer

import com.hrm.latex.renderer.model.LatexConfig

internal data class LatexRenderKey(
    val latex: String,
    val layoutConfig: LatexConfig,
    val isDarkTheme: Boolean,
    val density: Float,
    val fontScale: Float,
)
