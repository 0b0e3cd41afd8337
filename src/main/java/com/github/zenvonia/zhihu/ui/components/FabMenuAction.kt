package com.github.zenvonia.zhihu.ui.components

import com.github.zenvonia.zhihu.icons.AppIcon

/**
 * One item of [FabMenu]: its label and icon, what a click runs, and an optional test tag.
 */
data class FabMenuAction(
    val label: String,
    val icon: AppIcon,
    val onClick: () -> Unit,
    val testTag: String? = null,
)
