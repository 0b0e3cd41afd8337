package com.github.zenvonia.zhihu.util

import io.ktor.http.HttpStatusCode

/**
 * A response whose status is not a success, with what is needed to show or reproduce the request.
 */
class HttpStatusException(
    val status: HttpStatusCode,
    val requestUrl: String,
    val bodyText: String,
    val dumpedCurlRequest: String? = null,
) : Exception("HTTP ${status.value} ${status.description}: $requestUrl")
