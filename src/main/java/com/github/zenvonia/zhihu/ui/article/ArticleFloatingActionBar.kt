/*
 * Draws the article's bottom floating toolbar: vote-up and vote-down toggles, a comment button
 * with its count, a favorite toggle and an icon button for onShowActions. The bar holds no state
 * of its own. Every tap is reported through a callback, and the icons and checked states change
 * only when the caller passes new voteUpState or isFavorited values back in. Both vote toggles are
 * derived from the single voteUpState, so at most one of them is checked at a time.
 */
package com.github.zenvonia.zhihu.ui.article

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.github.zenvonia.zhihu.data.VoteUpState
import com.github.zenvonia.zhihu.glass.GlassBackdrop
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.ui.components.ActionToggleButton
import com.github.zenvonia.zhihu.ui.components.BottomFloatingToolbar

@Composable
fun ArticleFloatingActionBar(
    voteUpState: VoteUpState,
    voteUpCount: Int,
    commentCount: Int,
    isFavorited: Boolean,
    onVoteUpStateChange: (VoteUpState) -> Unit,
    onShowComments: () -> Unit,
    onShowCollection: () -> Unit,
    onShowActions: () -> Unit,
    glassBackdrop: GlassBackdrop? = null,
) {
    BottomFloatingToolbar(
        backdrop = glassBackdrop,
    ) {
        // Computed once and passed to both vote toggles so they share the same unchecked content
        // color.
        val neutralContent = voteUpNeutralContent()

        ActionToggleButton(
            checked = voteUpState == VoteUpState.Up,
            onCheckedChange = { checked -> onVoteUpStateChange(if (checked) VoteUpState.Up else VoteUpState.Neutral) },
            icon = { Icon(if (voteUpState == VoteUpState.Up) AppIcons.ThumbUpFilled else AppIcons.ThumbUp, "赞同") },
            label = voteUpCount.toString(),
            uncheckedContentColor = neutralContent,
        )

        ActionToggleButton(
            checked = voteUpState == VoteUpState.Down,
            onCheckedChange = { checked -> onVoteUpStateChange(if (checked) VoteUpState.Down else VoteUpState.Neutral) },
            icon = { Icon(if (voteUpState == VoteUpState.Down) AppIcons.ThumbDownFilled else AppIcons.ThumbDown, "反对") },
            uncheckedContentColor = neutralContent,
        )

        // A plain button rather than a toggle, because comments have no on/off state; the count
        // sits beside the icon.
        TextButton(
            onClick = onShowComments,
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
            contentPadding = ButtonDefaults.TextButtonWithIconContentPadding,
        ) {
            Icon(AppIcons.Comment, "评论")
            Spacer(Modifier.width(ButtonDefaults.IconSpacing))
            Text(commentCount.toString())
        }

        ActionToggleButton(
            checked = isFavorited,
            onCheckedChange = { onShowCollection() },
            icon = { Icon(if (isFavorited) AppIcons.BookmarkFilled else AppIcons.Bookmark, "收藏") },
            uncheckedContentColor = MaterialTheme.colorScheme.tertiary,
        )

        IconButton(
            onClick = onShowActions,
        ) {
            Icon(AppIcons.Folder, "选择收藏夹")
        }
    }
}
