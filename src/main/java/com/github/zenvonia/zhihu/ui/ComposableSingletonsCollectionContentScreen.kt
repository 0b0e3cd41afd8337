/*
 * Holds the composable lambdas that draw the collection content screen's export, cancel and
 * confirm labels, its back and more icons and its HTML icons. As properties of an object, each
 * lambda is created once and shared by every caller.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

// Shared composable lambdas used by the collection content screen.
object ComposableSingletonsCollectionContentScreen {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so the label can be
     * passed directly as a button's content.
     */
    internal val startExportText: @Composable RowScope.() -> Unit = {
        Text("开始导出")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(AppIcons.ArrowBack, "返回")
    }

    internal val moreIcon: @Composable () -> Unit = {
        Icon(AppIcons.MoreVert, "更多")
    }

    internal val exportAllHtmlText: @Composable () -> Unit = {
        Text("全部导出HTML")
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    internal val htmlMenuIcon: @Composable () -> Unit = {
        Icon(AppIcons.Html, null)
    }

    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    internal val htmlDialogIcon: @Composable () -> Unit = {
        Icon(AppIcons.Html, null)
    }

    internal val confirmText: @Composable RowScope.() -> Unit = {
        Text("确定")
    }

    internal val exportCollectionHtmlTitle: @Composable () -> Unit = {
        Text("导出收藏夹 HTML")
    }

    internal val htmlResultIcon: @Composable () -> Unit = {
        Icon(AppIcons.Html, null)
    }
}
