/*
 * Holds the reading player bar's icon and button contents as lambdas created once in a singleton,
 * so callers can pass the same lambda instances on every recomposition instead of building new
 * ones. Each icon carries its own accessibility description.
 */
package com.github.zenvonia.zhihu.reading

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

// Shared composable lambdas used by the reading player bar.
internal object ComposableSingletonsReadingPlayerBar {
    internal val previousIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.SkipPrevious,
            contentDescription = "上一条",
        )
    }

    internal val nextIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.SkipNext,
            contentDescription = "下一条",
        )
    }

    internal val stopIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.Stop,
            contentDescription = "停止朗读",
        )
    }

    internal val queueIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.QueueMusic,
            contentDescription = "播放列表",
        )
    }

    internal val currentSpeedIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.Check,
            contentDescription = "当前速度",
        )
    }

    /**
     * The RowScope receiver places the icon and label side by side. The icon's description is null
     * because the Text beside it already names the action.
     */
    internal val preferencesButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            AppIcons.Settings,
            contentDescription = null,
        )
        Text(text = "朗读设置")
    }
}
