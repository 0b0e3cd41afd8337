/*
 * Creates a collection by posting a signed JSON request with title, description and visibility,
 * then reloads the collection list so the new one shows up.
 */
package com.github.zenvonia.zhihu.viewmodel

import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun ArticleViewModel.createNewCollection(
    environment: ZhihuApiEnvironment,
    title: String,
    description: String,
    isPublic: Boolean,
) {
    // 调用收藏夹API
    environment.postSigned("https://www.zhihu.com/api/v4/collections") {
        contentType(ContentType.Application.Json)
        // The JSON object is sent as a string, so the content type above is what marks it as JSON.
        setBody(collectionRequestBody(title, description, isPublic).toString())
    }
    // 刷新收藏夹列表
    loadCollections(environment)
}

private fun collectionRequestBody(
    title: String,
    description: String,
    isPublic: Boolean,
) = buildJsonObject {
    put("title", title)
    put("description", description)
    // Visibility goes out as a JSON boolean under a snake_case key.
    put("is_public", isPublic)
}
