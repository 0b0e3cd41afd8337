/*
 * Renders one row of a lazy comment list. It takes the comment at index, has the view model wrap
 * it as a CommentItem tied to the root destination, and places it in a swipe container. Swiping
 * the row and tapping a child comment run the same reply rule: with no active comment it opens the
 * child thread, and otherwise it sets replyToComment. The MutableState holders are shared with the
 * caller, which reads the reply target, pending deletion and delete error from them.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.viewmodel.CommentItem
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.comment.BaseCommentViewModel

@Composable
fun LazyItemScope.CommentRowContent(
    items: List<DataHolder.Comment>,
    viewModel: BaseCommentViewModel,
    rootContent: NavDestination,
    activeCommentItem: CommentItem?,
    onChildCommentClick: (CommentItem) -> Unit,
    replyToComment: MutableState<CommentItem?>,
    paginationEnvironment: ZhihuApiEnvironment,
    commentPendingDeletion: MutableState<CommentItem?>,
    deleteCommentError: MutableState<String?>,
    index: Int,
) {
    // index must be within items; the lookup throws otherwise.
    val comment = items[index]
    val commentItem = viewModel.createCommentItem(
        comment = comment,
        parentContent = rootContent,
    )
    // The test tag carries the comment id, so each row gets its own tag, e.g. comment_row_42 for
    // id 42.
    SwipeToReplyContainer(
        modifier = Modifier.testTag("comment_row_${comment.id}"),
        onReplyAction = ReplyToggleAction(
            activeCommentItem = activeCommentItem,
            commentItem = commentItem,
            onChildCommentClick = onChildCommentClick,
            replyToComment = replyToComment,
        ),
        itemContent = {
            SwipeToReplyItemContent(
                commentItem = commentItem,
                scope = this@CommentRowContent,
                activeCommentItem = activeCommentItem,
                onChildCommentClick = onChildCommentClick,
                replyToComment = replyToComment,
                viewModel = viewModel,
                paginationEnvironment = paginationEnvironment,
                commentPendingDeletion = commentPendingDeletion,
                deleteCommentError = deleteCommentError,
            )
        },
    )
}
