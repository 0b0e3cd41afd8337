package com.github.zenvonia.zhihu.account

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import java.util.concurrent.TimeUnit

/**
 * Android actual: OkHttp engine allowing 100 seconds each to connect and read.
 */
fun createAccountHttpClientEngine(): HttpClientEngine {
    return OkHttp.create {
        config {
            connectTimeout(100, TimeUnit.SECONDS)
            readTimeout(100, TimeUnit.SECONDS)
        }
    }
}
