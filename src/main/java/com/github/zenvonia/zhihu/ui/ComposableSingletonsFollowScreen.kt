/*
 * Holds each fixed piece of the FollowScreen UI as a composable lambda in a property, so the
 * screen can pass the same instance on every recomposition instead of building a new one. The
 * properties come in two parallel groups, recommend and moments. Each group has an empty-state
 * panel, block-user and block-asker text and icon pairs, and a keyword icon.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.ui.components.EmptyState

/**
 * Shared composable lambdas used by FollowScreen, created once and reused across recompositions.
 * The name is not the compiler's ComposableSingletons$FollowScreenKt, which FollowScreen.kt may get.
 */
internal object ComposableSingletonsFollowScreen {
    /**
     * The row of followed people, the first item of the updates list.
     */
    val followingUsersRowItem: @Composable LazyItemScope.() -> Unit = {
        FollowingUsersRow()
    }

    /**
     * Uses full width, so the empty message spans the list's width rather than only its content's
     * width.
     */
    val noRecommendationsState: @Composable () -> Unit = {
        EmptyState(
            imageVector = AppIcons.Group,
            message = "暂时没有推荐内容",
            modifier = Modifier.fillMaxWidth(),
        )
    }

    /**
     * The moments group repeats this text and icon as separate instances, so editing one group
     * leaves the other unchanged.
     */
    val recommendBlockUserText: @Composable () -> Unit = {
        Text("屏蔽用户")
    }

    val recommendBlockUserIcon: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    val recommendBlockAskerText: @Composable () -> Unit = {
        Text("屏蔽提问者")
    }

    /**
     * Both block actions use the same PersonOff icon, so only their labels tell them apart.
     */
    val recommendBlockAskerIcon: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    val recommendKeywordIcon: @Composable () -> Unit = {
        Icon(AppIcons.Tag, null)
    }

    /**
     * Adds a fixed 8 dp vertical gap as its own list item; it does not use any LazyItemScope
     * modifier.
     */
    val gapItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
    }

    /**
     * Laid out the same way as noRecommendationsState; only the message text differs.
     */
    val noMomentsState: @Composable () -> Unit = {
        EmptyState(
            imageVector = AppIcons.Group,
            message = "关注的人还没有新动态",
            modifier = Modifier.fillMaxWidth(),
        )
    }

    val momentsBlockUserText: @Composable () -> Unit = {
        Text("屏蔽用户")
    }

    val momentsBlockUserIcon: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    val momentsBlockAskerText: @Composable () -> Unit = {
        Text("屏蔽提问者")
    }

    val momentsBlockAskerIcon: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    /**
     * Matches recommendKeywordIcon in the recommend group.
     */
    val momentsKeywordIcon: @Composable () -> Unit = {
        Icon(AppIcons.Tag, null)
    }
}
