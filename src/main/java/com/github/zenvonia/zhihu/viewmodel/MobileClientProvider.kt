package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.platform.SettingsStore
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine

/**
 * Hands out the HTTP client for the site's mobile API, signed in as the current account.
 */
interface MobileClientProvider {
    fun httpClient(): HttpClient
}

class AndroidMobileClientProvider(
    private val environment: ZhihuApiEnvironment,
    private val engine: HttpClientEngine,
    private val settings: SettingsStore,
) : MobileClientProvider {
    override fun httpClient(): HttpClient = environment.httpClient()
}
