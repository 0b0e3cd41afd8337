package com.github.zenvonia.zhihu.viewmodel

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.util.encodeBase64

/**
 * A WebDAV status that is not a success, with a message for the user.
 */
class WebDavException(val status: HttpStatusCode, message: String) : Exception(message)

/**
 * WebDAV requests below [config]'s URL, signed with its user name and password (basic auth).
 */
class WebDavClient(private val client: HttpClient, private val config: WebDavConfig) {
    private val base = config.url.trimEnd('/')

    /** Checks that the folder at the URL can be listed with these credentials. */
    suspend fun checkAccess() {
        send(PROPFIND, "") { header("Depth", "0") }
    }

    /** Makes the folder [path] unless it exists. */
    suspend fun ensureFolder(path: String) {
        val response = call(MKCOL, path.trimEnd('/') + "/") {}
        // 405: the folder is already there.
        if (!response.status.isSuccess() && response.status != HttpStatusCode.MethodNotAllowed) fail(response)
    }

    suspend fun put(path: String, text: String) {
        send(HttpMethod.Put, path) { setBody(text.encodeToByteArray()) }
    }

    suspend fun getText(path: String): String = send(HttpMethod.Get, path) {}.bodyAsText()

    private suspend fun send(method: HttpMethod, path: String, block: HttpRequestBuilder.() -> Unit): HttpResponse {
        val response = call(method, path, block)
        if (!response.status.isSuccess()) fail(response)
        return response
    }

    private suspend fun call(method: HttpMethod, path: String, block: HttpRequestBuilder.() -> Unit): HttpResponse =
        client.request("$base/$path") {
            this.method = method
            header(HttpHeaders.Authorization, "Basic " + "${config.username}:${config.password}".encodeBase64())
            block()
        }

    private fun fail(response: HttpResponse): Nothing {
        val message = when (response.status) {
            HttpStatusCode.Unauthorized, HttpStatusCode.Forbidden -> "认证失败，请检查用户名和密码"
            HttpStatusCode.NotFound -> "WebDAV 上没有找到备份"
            HttpStatusCode.Conflict -> "WebDAV 路径不存在"
            else -> "WebDAV 请求失败: HTTP ${response.status.value}"
        }
        throw WebDavException(response.status, message)
    }

    private companion object {
        val PROPFIND = HttpMethod("PROPFIND")
        val MKCOL = HttpMethod("MKCOL")
    }
}
