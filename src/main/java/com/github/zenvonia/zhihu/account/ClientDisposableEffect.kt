/*
 * Closes the phone login client when the Compose effect holding it is disposed.
 */
package com.github.zenvonia.zhihu.account

import androidx.compose.runtime.DisposableEffectResult

class ClientDisposableEffect(private val client: ZhihuPhoneLoginClient) : DisposableEffectResult {
    override fun dispose() {
        client.close()
    }
}
