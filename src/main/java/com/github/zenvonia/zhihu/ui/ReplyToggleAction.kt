/*
 * No-argument reply handler. With no active comment, it opens the comment's child thread only when
 * the comment has a click target; otherwise it makes the comment the reply target.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import com.github.zenvonia.zhihu.viewmodel.CommentItem

internal class ReplyToggleAction(
    private val activeCommentItem: CommentItem?,
    private val commentItem: CommentItem,
    private val onChildCommentClick: (CommentItem) -> Unit,
    private val replyToComment: MutableState<CommentItem?>,
) : Function0<Unit> {
    override fun invoke() {
        if (activeCommentItem == null) {
            if (commentItem.clickTarget != null) {
                onChildCommentClick(commentItem)
            }
        } else {
            replyToComment.value = commentItem
        }
    }
}
