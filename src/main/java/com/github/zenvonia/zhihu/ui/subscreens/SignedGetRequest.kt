/*
 * Sends a signed GET to the URL the user typed, copies the response body to the clipboard, shows
 * it in the response field, and writes any error message to that same field. The finally block
 * clears isLoading on success, failure or cancellation.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.runtime.MutableState

import com.github.zenvonia.zhihu.platform.PlainTextClipboard
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

import java.util.concurrent.CancellationException

internal suspend fun runSignedGetRequest(
    environment: ZhihuApiEnvironment,
    copyPlainText: PlainTextClipboard,
    userMessages: UserMessageSink,
    urlInput: MutableState<String>,
    responseText: MutableState<String>,
    isLoading: MutableState<Boolean>,
) {
    try {
        val url = urlInput.value
        val responseBody = environment.signedGetText(url)
        copyPlainText("Signed Request Response", responseBody)
        responseText.value = responseBody
        userMessages.showShortMessage("响应已复制到剪贴板")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        responseText.value = "错误: ${e.message}"
        userMessages.showShortMessage("请求失败: ${e.message}")
    } finally {
        isLoading.value = false
    }
}
