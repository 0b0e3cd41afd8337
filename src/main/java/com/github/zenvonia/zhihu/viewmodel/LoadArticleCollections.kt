/*
 * Refreshes a model's collection list from the site while keeping the order the user saw before.
 * It fetches up to 50 collections for the content's type and id, sorts them by their position in
 * collectionOrder, then rebuilds collectionOrder from the result. A null response returns early
 * and other failures are only logged.
 */
package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.data.CollectionResponse
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.util.Log
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.decodeFromJsonElement

internal suspend fun loadArticleCollections(model: ArticleViewModel, environment: ZhihuApiEnvironment) {
    try {
        val type = when (model.article.type) {
            ArticleType.Answer -> "answer"
            ArticleType.Article -> "article"
        }
        val url = "https://api.zhihu.com/collections/contents/$type/${model.article.id}?limit=50"
        val response = environment.fetchJson(url, "") ?: return
        val collectionResponse = ZhihuJson.snakeCaseToCamelCase(response)
            .let { ZhihuJson.json.decodeFromJsonElement<CollectionResponse>(it) }
        model.collections.clear()
        // Unknown ids go first and known ids keep their earlier relative order; sortedWith is
        // stable, so ties keep the site's order. E.g. order [b,a] with data [a,c,b] gives [c,b,a].
        model.collections.addAll(collectionResponse.data.sortedWith { a, b ->
            val orderA = model.collectionOrder.indexOf(a.id)
            val orderB = model.collectionOrder.indexOf(b.id)
            when {
                orderA == -1 && orderB == -1 -> 0 // Keep original order
                orderA == -1 -> -1 // A comes first
                orderB == -1 -> 1 // B comes first
                else -> orderA.compareTo(orderB) // Both in order list, compare positions
            }
        })
        // The new order replaces the old one, dropping ids the site no longer returns.
        model.collectionOrder.clear()
        model.collectionOrder.addAll(model.collections.map { it.id })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("ArticleViewModel", "Failed to load collections", e)
    }
}
