/*
 * Holds fixed composable lambdas for the user-blocking dialog: two RowScope button labels and one
 * icon slot, each a single instance built with the object.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

object ComposableSingletonsBlockUserDialog {
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
    /**
     * Null contentDescription marks the icon as decorative for accessibility.
     */
    internal val personOffIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.PersonOff,
            contentDescription = null,
        )
    }
    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(text = "确定屏蔽")
    }
}
