package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

@Suppress("ktlint:standard:class-naming")
object `ComposableSingletons$CollectionBrowseScreenKt` {
    /**
     * A null contentDescription means accessibility services do not announce this icon.
     */
    internal val `lambda$-237250120`: @Composable () -> Unit = {
        Icon(
            AppIcons.Bookmarks,
            contentDescription = null,
        )
    }

    /**
     * The RowScope receiver lets this lambda fill slots that take RowScope content, such as button
     * content.
     */
    internal val `lambda$779997336`: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u53d6\u6d88",
        )
    }

    internal val `lambda$672285724`: @Composable () -> Unit = {
        Icon(
            AppIcons.Delete,
            contentDescription = null,
        )
    }

    internal val `lambda$-1410265635`: @Composable () -> Unit = {
        Text(
            text = "删除收藏夹",
        )
    }

    internal val `lambda$-9063833`: @Composable () -> Unit = {
        Icon(
            AppIcons.ArrowBack,
            contentDescription = "返回",
        )
    }

    internal val `lambda$1256369819`: @Composable () -> Unit = {
        Icon(
            AppIcons.Bookmarks,
            contentDescription = "切换收藏夹",
        )
    }
}
