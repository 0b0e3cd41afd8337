package com.github.zenvonia.zhihu.viewmodel

import io.ktor.client.HttpClient
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Everything a remote job needs from the signed-in account: its HTTP client, its cookies, and a
 * few common calls built on them.
 */
interface ZhihuApiEnvironment {
    /**
     * Runs block with the client and the current account's cookies (empty when signed out).
     */
    suspend fun <T> withAuthenticatedClient(
        block: suspend (client: HttpClient, cookies: Map<String, String>) -> T,
    ): T

    /**
     * A signed GET sending referer (when not empty); null when the status is not a success or the
     * body is not a JSON object.
     */
    suspend fun fetchJson(url: String, referer: String): JsonObject?

    fun httpClient(): HttpClient

    /**
     * A signed GET returning the body; throws HttpStatusException when the status is not a success.
     */
    suspend fun signedGetText(url: String): String

    /**
     * Exchanges the current login token for a new one and saves it.
     */
    suspend fun refreshToken()

    fun logDecodeFailure(tag: String?, item: JsonElement, ex: Exception)
}
