/*
 * Switches the store to a saved account and reports problems as messages instead of throwing.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.ZhihuSavedAccount
import com.github.zenvonia.zhihu.platform.UserMessageSink
import java.util.concurrent.CancellationException

suspend fun switchToAccount(
    accountStore: ZhihuAccountStore,
    account: ZhihuSavedAccount,
    userMessages: UserMessageSink,
) {
    try {
        val switched = accountStore.switchAccount(account.id)
        // When the store returns false, the user gets a message and no exception is raised.
        if (!switched) {
            userMessages.showLongMessage("登录凭据已失效，请重新添加这个账号")
        }
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops; any other exception is
        // only shown.
        throw cancelled
    } catch (throwable: Exception) {
        userMessages.showLongMessage(throwable.message ?: "切换登录账号失败")
    }
}
