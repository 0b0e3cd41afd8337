package com.github.zenvonia.zhihu.ui.components

import com.github.zenvonia.zhihu.icons.AppIcon

/**
 * A class which controls how a dialog looks like.
 *
 * @param key A unique key to identify the dialog.
 * @param title The title text of the dialog.
 * @param text The description text of the dialog.
 * @param confirm A [AppDialogAction] that will be used as the positive button.
 * @param dismiss A [AppDialogAction] that will be used as the negative button.
 * @param icon An optional icon displayed on the dialog.
 */
class AppDialogRequest(
    val key: String,
    val title: String,
    val text: String,
    val confirm: AppDialogAction,
    val dismiss: AppDialogAction? = null,
    val icon: AppIcon? = null,
)
