package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.util.signZhihuFetchRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal const val ZHIHU_IDENTITY_LIST_URL = "https://api.zhihu.com/account/sub/list"
internal const val ZHIHU_IDENTITY_SWITCH_URL = "https://api.zhihu.com/account/sub/switch"

/**
 * The headers of an account (identity) call on api.zhihu.com: the session's cookies, signed, and
 * its z_c0 as the bearer token.
 */
fun HttpRequestBuilder.applyIdentityHeaders(session: ZhihuAccountSession) {
    signZhihuFetchRequest(session.cookies)
    session.cookies["z_c0"]?.let { bearerAuth(it) }
}

/**
 * The JSON object of a successful identity call; otherwise a [ZhihuIdentityApiException] whose
 * message starts with [label] and carries the site's message.
 */
suspend fun HttpResponse.identitySuccessBody(label: String): JsonObject {
    val text = bodyAsText()
    val json = runCatching { Json.parseToJsonElement(text) as? JsonObject }.getOrNull()
    if (status.isSuccess() && json != null) return json
    val message = runCatching {
        json!!["error"]!!.jsonObject["message"]!!.jsonPrimitive.content
    }.getOrNull() ?: "HTTP ${status.value}"
    throw ZhihuIdentityApiException("${label}失败：$message", status.value)
}
