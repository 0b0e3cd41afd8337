package com.github.zenvonia.zhihu.ui.components

/**
 * A button that is displayed in a dialog.
 *
 * @param label The button text.
 * @param onClick The action to perform when the button is clicked.
 */
class AppDialogAction(
    val label: String,
    val onClick: () -> Unit = {},
)
