/*
 * Toggles question following through the view model, then mirrors the result in the shared Compose
 * flag and count and shows a short message.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.QuestionFeedViewModel

internal suspend fun toggleQuestionFollow(
    model: QuestionFeedViewModel,
    environment: ZhihuApiEnvironment,
    userMessages: UserMessageSink,
    isFollowing: MutableState<Boolean>,
    followerCount: MutableIntState,
) {
    val follow = !isFollowing.value
    model.followQuestion(environment, follow)
    // Set only after followQuestion returns, so a thrown failure leaves both the flag and the
    // count unchanged.
    isFollowing.value = follow
    // The count moves by one toward the new state and is floored at zero, so unfollowing at 0
    // stays 0.
    followerCount.intValue = (followerCount.intValue + if (isFollowing.value) {
        1
    } else {
        -1
    }).coerceAtLeast(0)
    userMessages.showShortMessage(
        if (isFollowing.value) "已关注问题" else "已取消关注问题",
    )
}
