/*
 * Fetches an answer's JSON through the context environment; a null result reaches load as failure.
 */
package com.github.zenvonia.zhihu.viewmodel

import kotlinx.serialization.json.JsonObject

context(environment: ZhihuApiEnvironment)
internal suspend fun fetchArticleAnswerJson(
    url: String,
    referer: String,
): JsonObject? = environment.fetchJson(url, referer)
