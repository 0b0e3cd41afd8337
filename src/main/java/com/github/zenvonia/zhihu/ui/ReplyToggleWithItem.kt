/*
 * One-argument form of ReplyToggleAction with the same branches, used as a child-comment click
 * handler.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import com.github.zenvonia.zhihu.viewmodel.CommentItem

internal class ReplyToggleWithItem(
    private val activeCommentItem: CommentItem?,
    private val commentItem: CommentItem,
    private val onChildCommentClick: (CommentItem) -> Unit,
    private val replyToComment: MutableState<CommentItem?>,
) : Function1<CommentItem, Unit> {
    /**
     * The branches read the captured activeCommentItem and commentItem, so the item passed in does
     * not change the outcome.
     */
    override fun invoke(item: CommentItem) {
        if (activeCommentItem == null) {
            if (commentItem.clickTarget != null) {
                onChildCommentClick(commentItem)
            }
        } else {
            replyToComment.value = commentItem
        }
    }
}
