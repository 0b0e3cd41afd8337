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
    val lambda_399943996: @Composable LazyItemScope.() -> Unit = {
        FollowingUsersRow()
    }

    /**
     * Shown when there is no recommended content ("暂时没有推荐内容").
     */
    val lambda_1066693533: @Composable () -> Unit = {
        EmptyState(
            imageVector = AppIcons.Group,
            message = "暂时没有推荐内容",
            modifier = Modifier.Companion.fillMaxWidth(),
        )
    }

    /**
     * Label "block user". It pairs with the person-off icon that follows.
     */
    val lambda_m829872196: @Composable () -> Unit = {
        Text("屏蔽用户")
    }

    val lambda_433096959: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    /**
     * Label "block asker". It uses the same person-off icon as the block-user entry.
     */
    val lambda_591011799: @Composable () -> Unit = {
        Text("屏蔽提问者")
    }

    val lambda_m514389670: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    val lambda_m627642153: @Composable () -> Unit = {
        Icon(AppIcons.Tag, null)
    }

    /**
     * A fixed 8.dp gap emitted as its own lazy-list item.
     */
    val lambda_2099424383: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(8.dp))
    }

    /**
     * Shown when followed users have no new activity.
     */
    val lambda_m1730045152: @Composable () -> Unit = {
        EmptyState(
            imageVector = AppIcons.Group,
            message = "关注的人还没有新动态",
            modifier = Modifier.Companion.fillMaxWidth(),
        )
    }

    /**
     * Repeats the labels and icons above under separate keys, so wording changes must be made in
     * both sets.
     */
    val lambda_m1016935681: @Composable () -> Unit = {
        Text("屏蔽用户")
    }

    val lambda_m997744382: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    val lambda_m1936126502: @Composable () -> Unit = {
        Text("屏蔽提问者")
    }

    val lambda_1557691421: @Composable () -> Unit = {
        Icon(AppIcons.PersonOff, null)
    }

    val lambda_1727405786: @Composable () -> Unit = {
        Icon(AppIcons.Tag, null)
    }
}
