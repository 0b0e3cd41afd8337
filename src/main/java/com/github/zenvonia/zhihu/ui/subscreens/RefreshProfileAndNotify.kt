/*
 * Refreshes and saves the account profile, then tells the user whether it worked.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.platform.UserMessageSink

internal suspend fun refreshProfileAndNotify(
    accountStore: ZhihuAccountStore,
    userMessages: UserMessageSink,
) {
    val result = accountStore.client.refreshAndSaveProfile()
    // A null result counts as a failed login; exceptions are not caught here.
    if (result != null) {
        userMessages.showShortMessage("登录成功")
    } else {
        userMessages.showShortMessage("登录失败")
    }
}
