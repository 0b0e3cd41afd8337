/*
 * Toggles following for a column or a person, turning any failure except cancellation into a short
 * user message.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ColumnViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import java.util.concurrent.CancellationException

internal suspend fun ColumnViewModel.toggleFollowSafely(
    environment: ZhihuApiEnvironment,
    userMessages: UserMessageSink,
) {
    try {
        toggleFollow(environment)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // Uses a fixed text when the exception has no message.
        userMessages.showShortMessage(error.message ?: "专栏关注操作失败")
    }
}

suspend fun toggleFollowSafely(
    model: PersonViewModel,
    environment: ZhihuApiEnvironment,
    userMessages: UserMessageSink,
) {
    try {
        model.toggleFollow(environment)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        userMessages.showShortMessage("操作失败: ${e.message}")
    }
}
