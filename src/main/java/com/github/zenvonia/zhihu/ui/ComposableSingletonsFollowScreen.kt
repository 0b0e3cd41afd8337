package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.ui.components.EmptyState

/**
 * Shared composable lambdas used by FollowScreen, created once and reused across recompositions.
 */
internal object `ComposableSingletons$FollowScreenKt` {
    /**
     * The number is the group key that identifies this lambda in composition, so every instance
     * needs its own, even when bodies are identical. false marks it untracked: it captures no
     * values, so the instance is shared and never updated.
     */
    val `lambda$399943996`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
        399943996,
        false
    ) @Composable { it: LazyItemScope ->
        FollowingUsersRow()
    } as @Composable LazyItemScope.() -> Unit

    /**
     * Shown when there is no recommended content ("暂时没有推荐内容").
     */
    val `lambda$1066693533`: @Composable () -> Unit = composableLambdaInstance(
        1066693533,
        false
    ) @Composable {
        EmptyState(
            imageVector = AppIcons.Group,
            message = "暂时没有推荐内容",
            modifier = Modifier.Companion.fillMaxWidth(),
        )
    } as @Composable () -> Unit

    /**
     * Label "block user". It pairs with the person-off icon that follows.
     */
    val `lambda$-829872196`: @Composable () -> Unit = composableLambdaInstance(
        -829872196,
        false
    ) @Composable {
        Text("屏蔽用户")
    } as @Composable () -> Unit

    val `lambda$433096959`: @Composable () -> Unit = composableLambdaInstance(
        433096959,
        false
    ) @Composable {
        Icon(AppIcons.PersonOff, null)
    } as @Composable () -> Unit

    /**
     * Label "block asker". It uses the same person-off icon as the block-user entry.
     */
    val `lambda$591011799`: @Composable () -> Unit = composableLambdaInstance(
        591011799,
        false
    ) @Composable {
        Text("屏蔽提问者")
    } as @Composable () -> Unit

    val `lambda$-514389670`: @Composable () -> Unit = composableLambdaInstance(
        -514389670,
        false
    ) @Composable {
        Icon(AppIcons.PersonOff, null)
    } as @Composable () -> Unit

    val `lambda$-627642153`: @Composable () -> Unit = composableLambdaInstance(
        -627642153,
        false
    ) @Composable {
        Icon(AppIcons.Tag, null)
    } as @Composable () -> Unit

    /**
     * A fixed 8.dp gap emitted as its own lazy-list item.
     */
    val `lambda$2099424383`: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
        2099424383,
        false
    ) @Composable { it: LazyItemScope ->
        Spacer(modifier = Modifier.Companion.height(8.dp))
    } as @Composable LazyItemScope.() -> Unit

    /**
     * Shown when followed users have no new activity.
     */
    val `lambda$-1730045152`: @Composable () -> Unit = composableLambdaInstance(
        -1730045152,
        false
    ) @Composable {
        EmptyState(
            imageVector = AppIcons.Group,
            message = "关注的人还没有新动态",
            modifier = Modifier.Companion.fillMaxWidth(),
        )
    } as @Composable () -> Unit

    /**
     * Repeats the labels and icons above under separate keys, so wording changes must be made in
     * both sets.
     */
    val `lambda$-1016935681`: @Composable () -> Unit = composableLambdaInstance(
        -1016935681,
        false
    ) @Composable {
        Text("屏蔽用户")
    } as @Composable () -> Unit

    val `lambda$-997744382`: @Composable () -> Unit = composableLambdaInstance(
        -997744382,
        false
    ) @Composable {
        Icon(AppIcons.PersonOff, null)
    } as @Composable () -> Unit

    val `lambda$-1936126502`: @Composable () -> Unit = composableLambdaInstance(
        -1936126502,
        false
    ) @Composable {
        Text("屏蔽提问者")
    } as @Composable () -> Unit

    val `lambda$1557691421`: @Composable () -> Unit = composableLambdaInstance(
        1557691421,
        false
    ) @Composable {
        Icon(AppIcons.PersonOff, null)
    } as @Composable () -> Unit

    val `lambda$1727405786`: @Composable () -> Unit = composableLambdaInstance(
        1727405786,
        false
    ) @Composable {
        Icon(AppIcons.Tag, null)
    } as @Composable () -> Unit
}
