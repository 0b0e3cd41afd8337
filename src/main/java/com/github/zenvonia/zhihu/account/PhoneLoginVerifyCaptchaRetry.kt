/*
 * Retry entry point that invokes the given verify-and-send action unchanged.
 */
package com.github.zenvonia.zhihu.account

internal suspend fun phoneLoginVerifyCaptchaRetry(
    verifyCaptchaAndSend: suspend () -> Unit,
) {
    verifyCaptchaAndSend.invoke()
}
