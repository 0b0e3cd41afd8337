/*
 * Draws a comment inside a lazy list item with animated appearance, removal and reordering. It
 * routes the comment's child-comment clicks through the same reply rule as the swipe action. The
 * caller supplies its LazyItemScope because animateItem is available only in that scope. The view
 * model, pagination environment and deletion state pass straight through to Comment, with
 * pagination turned off for this row.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.github.zenvonia.zhihu.viewmodel.CommentItem
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.comment.BaseCommentViewModel

@Composable
internal fun SwipeToReplyItemContent(
    commentItem: CommentItem,
    scope: LazyItemScope,
    activeCommentItem: CommentItem?,
    onChildCommentClick: (CommentItem) -> Unit,
    replyToComment: MutableState<CommentItem?>,
    viewModel: BaseCommentViewModel,
    paginationEnvironment: ZhihuApiEnvironment,
    commentPendingDeletion: MutableState<CommentItem?>,
    deleteCommentError: MutableState<String?>,
) {
    val fadeInSpec = spring<Float>(stiffness = Spring.StiffnessMediumLow)
    val fadeOutSpec = spring<Float>(stiffness = Spring.StiffnessMediumLow)
    // Placement uses bouncy damping, so rows overshoot slightly when they move; the fades keep
    // spring's default damping.
    val placementSpec = spring<IntOffset>(
        stiffness = Spring.StiffnessMediumLow,
        dampingRatio = Spring.DampingRatioMediumBouncy,
    )
    with(scope) {
        Comment(
            viewModel = viewModel,
            paginationEnvironment = paginationEnvironment,
            activeCommentItem = activeCommentItem,
            commentPendingDeletion = commentPendingDeletion,
            deleteCommentError = deleteCommentError,
            commentItem = commentItem,
            modifier = Modifier.animateItem(fadeInSpec, placementSpec, fadeOutSpec),
            paginate = false,
            onChildCommentClick = ReplyToggleWithItem(
                activeCommentItem = activeCommentItem,
                commentItem = commentItem,
                onChildCommentClick = onChildCommentClick,
                replyToComment = replyToComment,
            ),
        )
    }
}
