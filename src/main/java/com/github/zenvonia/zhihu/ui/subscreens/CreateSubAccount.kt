/*
 * Creates a sub account and records the outcome in the shared screen state. After the guards pass,
 * creating is set and the register request is posted with the session's identity headers. The
 * store then applies the response body, and the new account is appended and made current. Failures
 * other than cancellation become a failure Result whose message is shown; success shows a message
 * and navigates back.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.runtime.MutableState
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.applyIdentityHeaders
import com.github.zenvonia.zhihu.account.identitySuccessBody
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.platform.UserMessageSink
import io.ktor.client.request.post
import java.util.concurrent.CancellationException

suspend fun createSubAccount(
    accountStore: ZhihuAccountStore,
    state: MutableState<IdentityManagementState>,
    userMessages: UserMessageSink,
    navigator: Navigator,
) {
    try {
        // A failed check throws before the state changes, so the outer catch only reports it to
        // the user and leaves errorMessage untouched.
        check(!state.value.busy) { "另一个账号操作正在进行" }
        check(state.value.canCreateSubAccount) { "当前账号暂不能创建新账号" }
        state.value = state.value.copy(creating = true, errorMessage = null)
        try {
            val body = accountStore.client.httpClient()
                .post("https://api.zhihu.com/account/sub/register") {
                    applyIdentityHeaders(accountStore.session)
                }.identitySuccessBody("创建新账号")
            val result = accountStore.completeIdentityChange(body)
            state.value = state.value.copy(
                creating = false,
                accounts = state.value.accounts + result.account,
                currentAccountId = result.account.id,
            )
        } catch (throwable: Exception) {
            // Leave the creating state and record the error before propagating it
            state.value = state.value.copy(
                creating = false,
                errorMessage = throwable.message ?: "创建新账号失败",
            )
            // Rethrowing hands the error to the outer catch as a failure result; cancellation also
            // passes through here, so creating is cleared before it propagates.
            throw throwable
        }
        Result.success(Unit)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }.onSuccess {
        userMessages.showLongMessage("新账号已创建并初始化，正在重新加载")
        navigator.onNavigateBack()
    }.onFailure { throwable ->
        userMessages.showLongMessage(throwable.message ?: "创建新账号失败")
    }
}
