package com.hrm.latex.renderer.model

import androidx.compose.ui.graphics.Color

/**
 * A range to highlight, specified either by a text pattern
 * or a range of layout node indices.
 */
data class HighlightRange(
    /** Text pattern to highlight. */
    val pattern: String? = null,
    /** Highlight layout nodes in this index range. */
    val nodeIndices: IntRange? = null,
    /** The highlight background color. */
    val color: Color = Color(0x3300AAFF),
    /** Optional border color. */
    val borderColor: Color? = null,
)
