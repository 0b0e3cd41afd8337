/*
 * Holds fixed composable lambdas for the article screen: icons for back, more options, stopping
 * read-aloud and tags, small horizontal spacers for animated content, empty slots, and labels for
 * the choices no action, vote up, open comments, open question and toggle immersive. Each value is
 * built once with the object and reused. None of them reads or holds state, so callers can pass
 * them as slot content without making new lambdas on each recomposition.
 */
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
internal object ComposableSingletonsArticleScreen {
    /**
     * Renders nothing, for a slot that must be filled but should stay blank.
     */
    internal val emptySlot: @Composable () -> Unit = {}

    internal val backIcon: @Composable () -> Unit = {
        Icon(AppIcons.ArrowBack, contentDescription = "返回")
    }

    internal val moreOptionsIcon: @Composable () -> Unit = {
        Icon(AppIcons.MoreVert, contentDescription = "更多选项")
    }

    internal val emptySlotSecond: @Composable () -> Unit = {}

    /**
     * The AnimatedVisibilityScope receiver means this can only be used as content of
     * AnimatedVisibility.
     */
    internal val fourDpSpacer: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(Modifier.width(4.dp))
    }

    internal val twoDpSpacer: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(Modifier.width(2.dp))
    }

    internal val stopReadingAloudIcon: @Composable () -> Unit = {
        Icon(AppIcons.VolumeOff, contentDescription = "停止朗读")
    }

    /**
     * A null description gives accessibility services no text for this icon, and the icon takes
     * the chip's standard icon size.
     */
    internal val tagChipIcon: @Composable () -> Unit = {
        Icon(AppIcons.Tag, null, Modifier.size(AssistChipDefaults.IconSize))
    }

    internal val emptySlotThird: @Composable () -> Unit = {}

    /**
     * The RowScope receiver lets these labels serve as content for any slot that lays out its
     * children in a row.
     */
    internal val noActionLabel: @Composable RowScope.() -> Unit = {
        Text("设为无操作")
    }

    internal val voteUpLabel: @Composable RowScope.() -> Unit = {
        Text("设为点赞")
    }

    internal val openCommentsLabel: @Composable RowScope.() -> Unit = {
        Text("设为打开评论区")
    }

    internal val openQuestionLabel: @Composable RowScope.() -> Unit = {
        Text("设为打开问题")
    }

    internal val toggleImmersiveLabel: @Composable RowScope.() -> Unit = {
        Text("设为开关沉浸式")
    }
}
