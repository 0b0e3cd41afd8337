/*
 * Asks the login client for a new captcha image and writes the image and any error message into
 * Compose state, keeping the sending flag raised for the whole call.
 */
package com.github.zenvonia.zhihu.account

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

internal suspend fun phoneLoginRefreshCaptcha(
    loginClient: ZhihuPhoneLoginClient,
    isSendingDigits: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    captchaImageBase64: MutableState<String?>,
) {
    isSendingDigits.value = true
    errorMessage.value = null
    try {
        captchaImageBase64.value = loginClient.refreshCaptcha()
        if (captchaImageBase64.value == null) {
            errorMessage.value = "服务器未返回图形验证码，请稍后重试"
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is never shown to the user as an error.
        throw e
    } catch (e: Exception) {
        errorMessage.value = e.message ?: "刷新图形验证码失败"
    } finally {
        isSendingDigits.value = false
    }
}
