package com.github.zenvonia.zhihu.ui

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.github.zenvonia.zhihu.viewmodel.CommentItem
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.comment.BaseCommentViewModel

/**
 * Draws one comment row inside the swipe container. The row animates when the list adds, removes
 * or moves items.
 */
@Suppress("ktlint")
internal class SwipeToReplyItemContent(
    private val commentItem: CommentItem,
    private val scope: LazyItemScope,
    private val activeCommentItem: CommentItem?,
    private val onChildCommentClick: (CommentItem) -> Unit,
    private val replyToComment: MutableState<CommentItem?>,
    private val viewModel: BaseCommentViewModel,
    private val paginationEnvironment: ZhihuApiEnvironment,
    private val commentPendingDeletion: MutableState<CommentItem?>,
    private val deleteCommentError: MutableState<String?>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int): Unit = run {
        // Runs the body unless the flags say nothing changed and recomposition is not forced.
        // Otherwise it skips and the previous output stays.
        if (p1.shouldExecute((p2 and 0b0011) != 0b0010, p2 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1911980295,
                    p2,
                    -1,
                    "com.github.zenvonia.zhihu.ui.CommentScreen.<anonymous>.<anonymous>.<anonymous>." +
                        "<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CommentScreen.kt:972)",
                )
            }
            val viewModel = viewModel
            val paginationEnvironment = paginationEnvironment
            val activeCommentItem = activeCommentItem
            val commentPendingDeletion = commentPendingDeletion
            val deleteCommentError = deleteCommentError
            val commentItem = commentItem
            val scope = scope
            // Fade-in spec. It uses the same medium-low stiffness as the fade-out spec below.
            val tween = spring<Float>(stiffness = Spring.StiffnessMediumLow)
            val tween2 = spring<Float>(stiffness = Spring.StiffnessMediumLow)
            // The placement spring adds a bouncy damping ratio, so moved rows overshoot a little
            // before settling.
            val spring = spring<IntOffset>(
                stiffness = Spring.StiffnessMediumLow,
                dampingRatio = Spring.DampingRatioMediumBouncy,
            )
            // animateItem is only reachable inside the LazyItemScope, so the comment is built in
            // that scope.
            with(scope) {
                // paginate is false, so a row never loads more replies itself. Taps follow the
                // same active-comment rule as a swipe.
                Comment(
                    viewModel = viewModel,
                    paginationEnvironment = paginationEnvironment,
                    activeCommentItem = activeCommentItem,
                    commentPendingDeletion = commentPendingDeletion,
                    deleteCommentError = deleteCommentError,
                    commentItem = commentItem,
                    modifier = Modifier.animateItem(tween, spring, tween2),
                    paginate = false,
                    onChildCommentClick = ReplyToggleWithItem(
                        activeCommentItem = activeCommentItem,
                        commentItem = commentItem,
                        onChildCommentClick = onChildCommentClick,
                        replyToComment = replyToComment,
                    ),
                    p1 = p1,
                    p2 = 4,
                )
            }
            // Must pair with the traceEventStart above, which runs under the same condition.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps whatever this group emitted last time.
            p1.skipToGroupEnd()
        }
    }
}
