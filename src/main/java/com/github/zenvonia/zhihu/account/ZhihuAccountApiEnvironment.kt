/*
 * Gives API callers the client and cookies of whichever account the store holds at the time of the
 * call, plus signed GET helpers. fetchJson returns null when the response is not a success, while
 * signedGetText throws.
 */
package com.github.zenvonia.zhihu.account

import android.util.Log
import com.github.zenvonia.zhihu.util.HttpStatusException
import com.github.zenvonia.zhihu.util.signZhihuFetchRequest
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The API environment of the current account in [store]: its client and cookies.
 */
class ZhihuAccountApiEnvironment(private val store: ZhihuAccountStore) : ZhihuApiEnvironment {
    /**
     * The client and cookies are read from the store on every call, so a switch of account affects
     * the next request.
     */
    override suspend fun <T> withAuthenticatedClient(
        block: suspend (client: HttpClient, cookies: Map<String, String>) -> T,
    ): T = block(store.client.httpClient(), store.session.cookies)

    override suspend fun fetchJson(url: String, referer: String): JsonObject? {
        val response = withAuthenticatedClient { client, cookies ->
            client.get(url) {
                // When referer is empty, no Referer header is sent.
                if (referer.isNotEmpty()) header(HttpHeaders.Referrer, referer)
                signZhihuFetchRequest(cookies)
            }
        }
        if (!response.status.isSuccess()) {
            Log.w(TAG, "GET $url: ${response.status}")
            return null
        }
        // A body that parses to anything other than a JSON object returns null; malformed JSON
        // makes parseToJsonElement throw.
        return Json.parseToJsonElement(response.bodyAsText()) as? JsonObject
    }

    override fun httpClient(): HttpClient = store.client.httpClient()

    override suspend fun signedGetText(url: String): String {
        val response = withAuthenticatedClient { client, cookies ->
            client.get(url) { signZhihuFetchRequest(cookies) }
        }
        val text = response.bodyAsText()
        // The body is read before the status check, so the exception carries the response text.
        if (!response.status.isSuccess()) throw HttpStatusException(response.status, url, text)
        return text
    }

    /**
     * Delegates the refresh to the store.
     */
    override suspend fun refreshToken() = store.refreshToken()

    /**
     * A null tag falls back to "ZhihuApi".
     */
    override fun logDecodeFailure(tag: String?, item: JsonElement, ex: Exception) {
        Log.w(tag ?: TAG, "Failed to decode $item", ex)
    }

    private companion object {
        const val TAG = "ZhihuApi"
    }
}
