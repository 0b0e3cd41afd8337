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
        // A null exception message falls back to fixed text.
        userMessages.showShortMessage(error.message ?: "专栏关注操作失败")
    }
}
