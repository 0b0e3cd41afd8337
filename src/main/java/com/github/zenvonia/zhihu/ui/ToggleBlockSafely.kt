/*
 * Toggles a person's block state through the API and turns any ordinary failure into a short user
 * message instead of rethrowing it.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

import java.util.concurrent.CancellationException

suspend fun toggleBlockSafely(
    model: PersonViewModel,
    environment: ZhihuApiEnvironment,
    userMessages: UserMessageSink,
) {
    try {
        model.toggleBlock(environment)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates rather than being reported as a failed
        // toggle.
        throw e
    } catch (e: Exception) {
        userMessages.showShortMessage("操作失败: ${e.message}")
    }
}
