package com.github.zenvonia.zhihu.account

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The system property naming a stand-in for the site, such as "http://127.0.0.1:8765" (see
 * stubs/site_stub.py). When it is set, requests for zhihu.com and its subdomains, and for the image
 * hosts under zhimg.com, go there instead,
 * keeping path and query; unset, nothing is rewritten.
 */
const val ZHIHU_SITE_URL_PROPERTY = "zhihu.site.url"

/**
 * The same for GitHub (see stubs/release_stub.py): when set, requests for github.com,
 * api.github.com and the update mirror hub.gitmirror.com go there, keeping path and query.
 */
const val GITHUB_URL_PROPERTY = "zhihu.github.url"

private val githubHosts = setOf("github.com", "api.github.com", "hub.gitmirror.com")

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

/** Coil's image loader, whose OkHttp client sends the image hosts through the same redirect. */
fun createImageLoader(context: PlatformContext): ImageLoader = ImageLoader.Builder(context)
    .components { add(OkHttpNetworkFetcherFactory(callFactory = { OkHttpClient.Builder().addInterceptor(siteUrlInterceptor).build() })) }
    .build()

private val siteUrlInterceptor = Interceptor { chain ->
    val request = chain.request()
    val host = request.url.host
    val site = if (host in githubHosts) {
        System.getProperty(GITHUB_URL_PROPERTY)?.toHttpUrlOrNull()
    } else {
        System.getProperty(ZHIHU_SITE_URL_PROPERTY)?.toHttpUrlOrNull()
    }
    if (site == null || !(host in githubHosts || host == "zhihu.com" || host.endsWith(".zhihu.com") || host.endsWith(".zhimg.com"))) {
        chain.proceed(request)
    } else {
        val url = request.url.newBuilder().scheme(site.scheme).host(site.host).port(site.port).build()
        chain.proceed(request.newBuilder().url(url).build())
    }
}
