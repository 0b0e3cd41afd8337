/*
 * Reads the current update state once and shows a user message that matches it.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.State
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.update.UpdateState

internal fun showUpdateCheckResult(
    userMessages: UserMessageSink,
    updateState: State<UpdateState>,
) {
    // Available gives a short message with the version and Failed a long one with its text; other
    // states show nothing.
    when (val state = updateState.value) {
        is UpdateState.Available -> userMessages.showShortMessage("发现新版本 ${state.update.displayVersion}")
        is UpdateState.Failed -> userMessages.showLongMessage("检查更新失败: ${state.message}")
        else -> Unit
    }
}
