/*
 * Refreshes the environment's token, then shows a short success message.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

internal suspend fun refreshTokenAndNotify(
    environment: ZhihuApiEnvironment,
    userMessages: UserMessageSink,
) {
    environment.refreshToken()
    // Reached only when refreshToken returns normally; no result is checked.
    userMessages.showShortMessage("刷新成功")
}
