/*
 * Toggles whether a person is blocked from recommendations in the local filter database. It then
 * shows a short message with the resulting state, or with the exception message if the toggle
 * fails.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase

import java.util.concurrent.CancellationException

suspend fun toggleRecommendationBlockSafely(
    model: PersonViewModel,
    database: ContentFilterDatabase,
    userMessages: UserMessageSink,
) {
    try {
        model.toggleRecommendationBlock(database.blockedUserDao())
        // Reads isBlockedInRecommendations after the toggle, so the message describes the new
        // state.
        userMessages.showShortMessage(
            if (model.isBlockedInRecommendations) "已屏蔽推荐" else "已取消屏蔽推荐",
        )
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of reaching the generic failure message.
        throw e
    } catch (e: Exception) {
        userMessages.showShortMessage("操作失败: ${e.message}")
    }
}
