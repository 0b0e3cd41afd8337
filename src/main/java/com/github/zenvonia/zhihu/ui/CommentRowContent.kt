package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.viewmodel.CommentItem
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.comment.BaseCommentViewModel

/**
 * Builds one lazy-list row. It wraps a comment in the swipe container, and both swiping and
 * tapping follow the active-comment rule.
 */
class CommentRowContent(
    private val items: List<DataHolder.Comment>,
    private val viewModel: BaseCommentViewModel,
    private val rootContent: NavDestination,
    private val activeCommentItem: CommentItem?,
    private val onChildCommentClick: (CommentItem) -> Unit,
    private val replyToComment: MutableState<CommentItem?>,
    private val paginationEnvironment: ZhihuApiEnvironment,
    private val commentPendingDeletion: MutableState<CommentItem?>,
    private val deleteCommentError: MutableState<String?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int,
    ): Unit = run {
        val it = p2
        var p42 = p4
        // Fill in whether the item scope and index changed when the caller left that unknown
        if ((p4 and 0b0110) == 0) {
            p42 = p42 or if (p3.changed(p1)) 0b0100 else 0b0010
        }
        // Bits 4–5 carry the same information for the index: 0b0010_0000 means changed,
        // 0b0001_0000 means the same.
        if ((p4 and 0b00110000) == 0) {
            p42 = p42 or if (p3.changed(it)) 0b0010_0000 else 0b0001_0000
        }
        // The body is skipped only when the filled-in flags report the inputs unchanged and
        // recomposition is not forced.
        if (p3.shouldExecute((p42 and 0b10010011) != 0b10010010, p42 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    p42,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // Throws if the list's item count exceeds items.size, so the two must stay in step.
            val comment = items[it]
            // Must be closed by the endReplaceGroup below on the same path, or the group structure
            // breaks.
            p3.startReplaceGroup(-2144335507)
            @Suppress("ktlint:standard:comment-spacing")
            val commentItem = viewModel.createCommentItem(
                comment = comment,
                parentContent = rootContent,
            )
            // The test tag comes from the comment id. For example, id 42 gives "comment_row_42".
            SwipeToReplyContainer(
                modifier = Modifier.testTag("comment_row_${comment.id}"),
                onReplyAction = ReplyToggleAction(
                    activeCommentItem = activeCommentItem,
                    commentItem = commentItem,
                    onChildCommentClick = onChildCommentClick,
                    replyToComment = replyToComment,
                ),
                itemContent = SwipeToReplyItemContent(
                    commentItem = commentItem,
                    scope = p1,
                    activeCommentItem = activeCommentItem,
                    onChildCommentClick = onChildCommentClick,
                    replyToComment = replyToComment,
                    viewModel = viewModel,
                    paginationEnvironment = paginationEnvironment,
                    commentPendingDeletion = commentPendingDeletion,
                    deleteCommentError = deleteCommentError,
                ),
                p3 = p3,
                p4 = 196608,
                p5 = 26,
            )
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the row's previous output.
            p3.skipToGroupEnd()
        }
    }
}
