/*
 * Sends POST and DELETE requests through the client and cookies that withAuthenticatedClient
 * supplies. Each function sets the method, then the URL, then applies the caller's block, then
 * signs the request with the cookies. It sets the method a second time before executing the
 * request.
 */
package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.util.signZhihuFetchRequest

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

suspend fun ZhihuApiEnvironment.postSigned(
    url: String,
    block: HttpRequestBuilder.() -> Unit = {}
): HttpResponse = withAuthenticatedClient { client, cookies ->
    val requestBuilder =
        HttpRequestBuilder().apply {
            method = HttpMethod.Post
            url(url)
            block()
            // Signing runs after the caller's block, so the block's settings are already on the
            // request when it is signed.
            signZhihuFetchRequest(cookies)
            // The request is always sent as POST, even if the block or the signing changed the
            // method. The first assignment only sets what those two steps see.
            method = HttpMethod.Post
        }
    HttpStatement(requestBuilder, client).execute()
}

suspend fun ZhihuApiEnvironment.deleteSigned(
    url: String,
    block: HttpRequestBuilder.() -> Unit = {}
): HttpResponse = withAuthenticatedClient { client, cookies ->
    val requestBuilder =
        HttpRequestBuilder().apply {
            method = HttpMethod.Delete
            url(url)
            block()
            signZhihuFetchRequest(cookies)
            // DELETE is set again for the same reason as in postSigned.
            method = HttpMethod.Delete
        }
    HttpStatement(requestBuilder, client).execute()
}
