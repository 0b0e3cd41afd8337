package com.github.zenvonia.zhihu.account

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import java.util.concurrent.TimeUnit

/**
 * The system property naming a stand-in for the site, such as "http://127.0.0.1:8765" (see
 * stubs/site_stub.py). When it is set, requests for zhihu.com and its subdomains, and for the image
 * hosts under zhimg.com, go there instead,
 * keeping path and query; unset, nothing is rewritten.
 */
const val ZHIHU_SITE_URL_PROPERTY = "zhihu.site.url"

/**
 * Android actual: OkHttp engine allowing 100 seconds each to connect and read.
 */
fun createAccountHttpClientEngine(): HttpClientEngine {
    return OkHttp.create {
        config {
            connectTimeout(100, TimeUnit.SECONDS)
            readTimeout(100, TimeUnit.SECONDS)
        }
        addInterceptor(siteUrlInterceptor)
    }
}

private val siteUrlInterceptor = Interceptor { chain ->
    val request = chain.request()
    val site = System.getProperty(ZHIHU_SITE_URL_PROPERTY)?.toHttpUrlOrNull()
    val host = request.url.host
    if (site == null || !(host == "zhihu.com" || host.endsWith(".zhihu.com") || host.endsWith(".zhimg.com"))) {
        chain.proceed(request)
    } else {
        val url = request.url.newBuilder().scheme(site.scheme).host(site.host).port(site.port).build()
        chain.proceed(request.newBuilder().url(url).build())
    }
}
