package com.github.zenvonia.zhihu.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * Shared, state-free composable lambdas used by the article screen.
 */
@Suppress("ktlint:standard:class-naming")
internal object `ComposableSingletons$ArticleScreenKt` {
    /**
     * Draws nothing. Callers share this one instance as an empty slot.
     */
    internal val `lambda$-174186914`: @Composable () -> Unit = {}

    internal val `lambda$-1850170582`: @Composable () -> Unit = {
        Icon(AppIcons.ArrowBack, contentDescription = "返回")
    }

    internal val `lambda$-1808750856`: @Composable () -> Unit = {
        Icon(AppIcons.MoreVert, contentDescription = "更多选项")
    }

    internal val `lambda$-1068121825`: @Composable () -> Unit = {}

    /**
     * The AnimatedVisibilityScope receiver means this spacer can only be used as
     * AnimatedVisibility content, so it shows and hides with that animation.
     */
    internal val `lambda$-895177203`: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(Modifier.width(4.dp))
    }

    internal val `lambda$1561266160`: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(Modifier.width(2.dp))
    }

    internal val `lambda$1392714351`: @Composable () -> Unit = {
        Icon(AppIcons.VolumeOff, contentDescription = "停止朗读")
    }

    /**
     * A null content description marks the tag icon as decorative, so screen readers skip it. The
     * size matches the assist chip's icon slot.
     */
    internal val `lambda$1868242434`: @Composable () -> Unit = {
        Icon(AppIcons.Tag, null, Modifier.size(AssistChipDefaults.IconSize))
    }

    internal val `lambda$959789261`: @Composable () -> Unit = {}

    /**
     * The RowScope receiver lets these labels fill a row-based content slot.
     */
    internal val `lambda$1002256302`: @Composable RowScope.() -> Unit = {
        Text("设为无操作")
    }

    internal val `lambda$-1711606697`: @Composable RowScope.() -> Unit = {
        Text("设为点赞")
    }

    internal val `lambda$926252342`: @Composable RowScope.() -> Unit = {
        Text("设为打开评论区")
    }

    internal val `lambda$-730855915`: @Composable RowScope.() -> Unit = {
        Text("设为打开问题")
    }

    internal val `lambda$1907003124`: @Composable RowScope.() -> Unit = {
        Text("设为开关沉浸式")
    }
}
