/*
 * Holds fixed Compose content lambdas, icons and text labels, for a collection-browsing screen.
 * Each property is built once when the object is first used, so every reference gets the same
 * lambda instance.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

object ComposableSingletonsCollectionBrowseScreen {
    /**
     * A null contentDescription leaves this icon without an accessibility label.
     */
    internal val collectionIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.Bookmarks,
            contentDescription = null,
        )
    }

    /**
     * The RowScope receiver lets this lambda fill slots that run inside a Row.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u53d6\u6d88",
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.Delete,
            contentDescription = null,
        )
    }

    internal val deleteCollectionTitle: @Composable () -> Unit = {
        Text(
            text = "删除收藏夹",
        )
    }

    /**
     * Unlike the icons above, this one carries a spoken description.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.ArrowBack,
            contentDescription = "返回",
        )
    }

    internal val switchCollectionIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.Bookmarks,
            contentDescription = "切换收藏夹",
        )
    }
}
