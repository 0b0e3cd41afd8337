package com.github.zenvonia.zhihu.account

import kotlinx.serialization.Serializable

/**
 * What a sign-in or token refresh returns (keys after snake→camel conversion; "cookie" keeps its
 * own keys). The access token is the z_c0 cookie.
 */
@Serializable
data class ZhihuLoginToken(
    val accessToken: String,
    val refreshToken: String = "",
    val cookie: Map<String, String> = emptyMap(),
) {
    val cookies: Map<String, String>
        get() = mapOf("z_c0" to accessToken) + cookie
}
