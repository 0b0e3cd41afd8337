package com.hrm.markdown.renderer

import androidx.compose.ui.graphics.Color

/**
 * Admonition 样式：边框色、背景色、图标文本与标题色。
 */
data class AdmonitionStyle(
    val borderColor: Color,
    val backgroundColor: Color,
    val iconText: String,
    val titleColor: Color
)
