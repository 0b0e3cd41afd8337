package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

// Shared composable lambdas used by the collection content screen.
object `ComposableSingletons$CollectionContentScreenKt` {
    /**
     * The RowScope receiver fits the content slot of a Material3 button, which lays out its
     * children in a row.
     */
    internal val `lambda$815740599`: @Composable RowScope.() -> Unit = {
        Text("开始导出")
    }

    /**
     * Screen readers announce this description for the icon.
     */
    internal val `lambda$_1091956822`: @Composable () -> Unit = {
        Icon(AppIcons.ArrowBack, "返回")
    }

    internal val `lambda$_1137001986`: @Composable () -> Unit = {
        Icon(AppIcons.MoreVert, "更多")
    }

    internal val `lambda$_1186465867`: @Composable () -> Unit = {
        Text("全部导出HTML")
    }

    /**
     * A null description makes accessibility services skip this icon, so any meaning it carries
     * must come from visible text beside it.
     */
    internal val `lambda$_1070298798`: @Composable () -> Unit = {
        Icon(AppIcons.Html, null)
    }

    internal val `lambda$_1582247239`: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    internal val `lambda$_1425097956`: @Composable () -> Unit = {
        Icon(AppIcons.Html, null)
    }

    internal val `lambda$_1769139929`: @Composable RowScope.() -> Unit = {
        Text("确定")
    }

    internal val `lambda$1728267582`: @Composable () -> Unit = {
        Text("导出收藏夹 HTML")
    }

    internal val `lambda$779777853`: @Composable () -> Unit = {
        Icon(AppIcons.Html, null)
    }
}
