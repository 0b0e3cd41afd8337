// Stand-in: a request signature scheme chosen for this build in place of the site's; nothing checks it.
package com.github.zenvonia.zhihu.util

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import java.security.MessageDigest

private const val SIGNATURE_VERSION = "101_3_3.0"

/**
 * Sends the account's cookies and signs the request: x-zse-96 is the SHA-256 hex of the signature
 * version, the URL's path with query and the d_c0 cookie, joined by "+". Call it after the URL is set.
 */
fun HttpRequestBuilder.signZhihuFetchRequest(cookies: Map<String, String>) {
    if (cookies.isNotEmpty()) {
        headers[HttpHeaders.Cookie] = cookies.entries.joinToString("; ") { (name, value) -> "$name=$value" }
    }
    val signed = listOf(SIGNATURE_VERSION, url.build().encodedPathAndQuery, cookies["d_c0"].orEmpty()).joinToString("+")
    val digest = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray())
    headers["x-zse-93"] = SIGNATURE_VERSION
    headers["x-zse-96"] = "2.0_" + digest.joinToString("") { "%02x".format(it) }
}
