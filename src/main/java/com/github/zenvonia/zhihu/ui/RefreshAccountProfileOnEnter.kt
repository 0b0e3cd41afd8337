/*
 * Refreshes and saves the account profile when enabled and logged in, logging any failure and
 * showing a short message.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.util.Log
import java.util.concurrent.CancellationException

internal suspend fun refreshAccountProfileOnEnter(
    refreshAccountProfileOnEnter: Boolean,
    state: AccountSettingsAccountState,
    accountStore: ZhihuAccountStore,
    userMessages: UserMessageSink,
) {
    // Skipped entirely unless the flag is set and the state is logged in.
    if (!refreshAccountProfileOnEnter || !state.login) return
    try {
        accountStore.client.refreshAndSaveProfile()
    } catch (cancelled: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as a failed
        // refresh.
        throw cancelled
    } catch (e: Exception) {
        Log.e("AccountSettingScreen", "Failed to refresh account profile", e)
        userMessages.showShortMessage("获取用户信息失败")
    }
}
