package com.github.zenvonia.zhihu.viewmodel.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.ui.HotSearchItem
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.local.LocalContentIdentity
import io.ktor.http.encodeURLQueryComponent
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlin.reflect.typeOf

const val SEARCH_URL = "https://www.zhihu.com/api/v4/search_v3"
const val SEARCH_SUGGEST_URL = "https://www.zhihu.com/api/v4/search/suggest"
const val HOT_SEARCH_URL = "https://www.zhihu.com/api/v4/search/hot_search"

/**
 * One suggestion while typing; iconUrl, when not empty, is a label image shown after the query.
 */
@Serializable
data class SearchSuggestItem(
    val query: String,
    val iconUrl: String = "",
    val label: String = "",
)

/**
 * One search result, the `object` of a `search_result` entry: a person ("people"), question,
 * answer or article.
 */
@Serializable
data class SearchEntity(
    val id: String,
    val type: String,
    val title: String = "",
    val name: String = "",
    val excerpt: String = "",
    val headline: String = "",
    val urlToken: String = "",
    val author: FeedAuthor? = null,
    val question: FeedQuestion? = null,
) {
    val displayTitle: String
        get() = when (type) {
            "people" -> name
            "answer" -> question?.title ?: title
            else -> title
        }

    /** The kind as the result list names it. */
    val kindLabel: String
        get() = when (type) {
            "people" -> "用户"
            "question" -> "问题"
            "answer" -> "回答"
            "article" -> "文章"
            else -> type
        }

    val navDestination: NavDestination?
        get() = if (type == "people") Person(id, urlToken, name) else LocalContentIdentity(type, id).toNavDestination(displayTitle)
}

/**
 * Search: the results of [query] page by page, suggestions while typing and the hot searches. An
 * empty query is never sent.
 */
class SearchViewModel : PaginationViewModel<SearchEntity>(typeOf<SearchEntity>()) {
    var query by mutableStateOf("")
        private set
    val suggestions = mutableStateListOf<SearchSuggestItem>()
    val hotSearches = mutableStateListOf<HotSearchItem>()

    override fun getInitialUrl(): String =
        "$SEARCH_URL?t=general&q=${query.encodeURLQueryComponent()}&correction=1&offset=0&limit=20"

    override fun decodePage(environment: ZhihuApiEnvironment, rawData: JsonArray): List<SearchEntity> =
        super.decodePage(environment, JsonArray(rawData.mapNotNull { it.jsonObject["object"] }))

    /**
     * Shows the first page of [text]'s results; false, sending nothing, when it is blank.
     */
    fun search(environment: ZhihuApiEnvironment, text: String): Boolean {
        if (text.isBlank()) return false
        query = text.trim()
        refresh(environment)
        return true
    }

    /**
     * Replaces the suggestions with those for [text]; a blank text clears them without a request.
     */
    suspend fun loadSuggestions(environment: ZhihuApiEnvironment, text: String) {
        if (text.isBlank()) {
            suggestions.clear()
            return
        }
        val page = environment.fetchJson(
            "$SEARCH_SUGGEST_URL?q=${text.trim().encodeURLQueryComponent()}",
            "https://www.zhihu.com/search",
        ) ?: return
        val items = page["suggest"]?.let { ZhihuJson.decodeJson(ListSerializer(SearchSuggestItem.serializer()), it) }
        suggestions.clear()
        suggestions.addAll(items.orEmpty())
    }

    suspend fun loadHotSearches(environment: ZhihuApiEnvironment) {
        val page = environment.fetchJson(HOT_SEARCH_URL, "https://www.zhihu.com/search") ?: return
        val items = page["hot_search_queries"] ?: return
        hotSearches.clear()
        hotSearches.addAll(ZhihuJson.decodeJson(ListSerializer(HotSearchItem.serializer()), items))
    }
}
