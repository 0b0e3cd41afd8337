package com.github.zenvonia.zhihu.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.data.ZhihuPaging
import io.ktor.http.encodeURLQueryComponent
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.serializer
import kotlin.reflect.KType

/**
 * A list read page by page: the first page from getInitialUrl() with getInclude() as the include
 * parameter, each later one from the previous page's paging.next, until paging.is_end.
 */
abstract class PaginationViewModel<T : Any>(private val dataType: KType) : ViewModel() {
    val allData = mutableStateListOf<T>()
    var isLoading by mutableStateOf(false)
        private set
    var isEnd by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    private var nextUrl: String? = null

    abstract fun getInitialUrl(): String

    open fun getInclude(): String = ""

    /**
     * Decodes each item as dataType after snake→camel conversion; items that fail are logged and
     * skipped.
     */
    @Suppress("UNCHECKED_CAST")
    open fun decodePage(environment: ZhihuApiEnvironment, rawData: JsonArray): List<T> {
        val serializer = ZhihuJson.json.serializersModule.serializer(dataType)
        return rawData.mapNotNull { item ->
            try {
                ZhihuJson.decodeJson(serializer, item) as T
            } catch (ex: Exception) {
                environment.logDecodeFailure(this::class.simpleName, item, ex)
                null
            }
        }
    }

    /**
     * Reads the next page and appends its items not listed yet (a list that shifted between pages
     * repeats some); does nothing while loading or after the end.
     */
    suspend fun loadMore(environment: ZhihuApiEnvironment) {
        if (isLoading || isEnd) return
        isLoading = true
        try {
            val url = nextUrl ?: firstPageUrl()
            val page = environment.fetchJson(url, "https://www.zhihu.com/")
            if (page == null) {
                errorMessage = "加载失败"
                return
            }
            errorMessage = null
            val listed = allData.mapTo(HashSet(), ::listKey)
            allData.addAll(decodePage(environment, page["data"]?.jsonArray ?: JsonArray(emptyList())).filter { listed.add(listKey(it)) })
            val paging = page["paging"]?.let { ZhihuJson.decodeJson(ZhihuPaging.serializer(), it) }
            nextUrl = paging?.next
            isEnd = paging == null || paging.isEnd || paging.next.isNullOrEmpty()
        } finally {
            isLoading = false
        }
    }

    /**
     * Drops the loaded items and reads the first page again.
     */
    fun refresh(environment: ZhihuApiEnvironment) {
        allData.clear()
        nextUrl = null
        isEnd = false
        viewModelScope.launch { loadMore(environment) }
    }

    /**
     * Cards are listed by stableKey (PaginatedList's row key), other items by equality.
     */
    private fun listKey(item: T): Any = (item as? FeedDisplayItem)?.stableKey ?: item

    private fun firstPageUrl(): String {
        val include = getInclude()
        if (include.isEmpty()) return getInitialUrl()
        val separator = if ('?' in getInitialUrl()) '&' else '?'
        return "${getInitialUrl()}${separator}include=${include.encodeURLQueryComponent()}"
    }
}
