/*
 * Logs in with the given cookie map and shows whether the login check succeeded, or shows the
 * exception's message if the login threw.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.platform.UserMessageSink

import java.util.concurrent.CancellationException

internal suspend fun verifyLoginCookies(
    accountStore: ZhihuAccountStore,
    cookies: Map<String, String>,
    userMessages: UserMessageSink,
) {
    try {
        val loginSuccess = accountStore.login(cookies)
        val message = if (loginSuccess) {
            "Cookie设置成功并验证登录状态"
        } else {
            "Cookie设置成功，但验证登录失败，请检查Cookie是否有效"
        }
        userMessages.showShortMessage(message)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        userMessages.showShortMessage("验证登录时发生错误：${e.message}")
    }
}
