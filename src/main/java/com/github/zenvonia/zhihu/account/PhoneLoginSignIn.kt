/*
 * Signs in using the phone number and digits held in Compose state, hands the returned token to
 * the account store, and reports either the store's username through the callback or an error
 * message, while keeping the logging-in flag raised.
 */
package com.github.zenvonia.zhihu.account

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun phoneLoginSignIn(
    loginClient: ZhihuPhoneLoginClient,
    accountStore: ZhihuAccountStore,
    onLoginSuccess: (username: String) -> Unit,
    isLoggingIn: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    phoneNumber: MutableState<String>,
    digits: MutableState<String>,
) {
    isLoggingIn.value = true
    errorMessage.value = null
    try {
        val token = loginClient.signIn(phoneNumber.value, digits.value)
        val success = accountStore.login(token)
        if (success) {
            // The username is read from the session only after login returned true.
            onLoginSuccess(accountStore.session.username)
        } else {
            errorMessage.value = "登录凭证验证失败，请重试"
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "登录失败"
    } finally {
        isLoggingIn.value = false
    }
}
