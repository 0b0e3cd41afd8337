@file:Suppress("TopLevelPropertyNaming")

package com.github.zenvonia.zhihu.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

// Shared composable lambdas used by the reading player bar.
internal object `ComposableSingletons$ReadingPlayerBarKt` {
    /**
     * Each lambda is built once with the object and shared by every use.
     */
    internal val `lambda$552527651`: @Composable () -> Unit = {
        Icon(
            AppIcons.SkipPrevious,
            contentDescription = "上一条",
        )
    }

    internal val `lambda$264682380`: @Composable () -> Unit = {
        Icon(
            AppIcons.SkipNext,
            contentDescription = "下一条",
        )
    }

    internal val `lambda$_766778837`: @Composable () -> Unit = {
        Icon(
            AppIcons.Stop,
            contentDescription = "停止朗读",
        )
    }

    internal val `lambda$_1798240054`: @Composable () -> Unit = {
        Icon(
            AppIcons.QueueMusic,
            contentDescription = "播放列表",
        )
    }

    /**
     * The check mark flags the selected speed, so its description names that state rather than the
     * icon.
     */
    internal val `lambda$1463130333`: @Composable () -> Unit = {
        Icon(
            AppIcons.Check,
            contentDescription = "当前速度",
        )
    }

    /**
     * The icon has no content description because the text beside it already labels this row for
     * screen readers.
     */
    internal val `lambda$_416605736`: @Composable RowScope.() -> Unit = {
        Icon(
            AppIcons.Settings,
            contentDescription = null,
        )
        Text(text = "朗读设置")
    }
}
