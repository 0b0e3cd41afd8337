/*
 * Loads the hot list with a single request for up to 50 entries. Each entry is decoded as a Feed
 * card, and its details are replaced by the entry's heat text when that text is present.
 */
package com.github.zenvonia.zhihu.viewmodel.feed

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

const val HOT_LIST_URL = "https://www.zhihu.com/api/v3/feed/topstory/hot-lists/total?limit=50&desktop=true"

/**
 * The site's hot list, one page in rank order; each entry's heat line ("detail_text") is shown as
 * its details.
 */
class HotListViewModel : BaseFeedViewModel() {
    override suspend fun fetchPage(environment: ZhihuApiEnvironment, reset: Boolean): List<FeedDisplayItem> {
        val page = environment.fetchJson(HOT_LIST_URL, "https://www.zhihu.com/hot") ?: error("热榜加载失败")
        // The list is one page, so isEnd is set on each successful fetch, and load then ignores
        // loadMore.
        isEnd = true
        return (page["data"]?.jsonArray ?: JsonArray(emptyList())).mapNotNull { element ->
            try {
                // A missing or non-primitive detail_text gives null, which keeps the vote and
                // comment details from toDisplayItem.
                val heat = (element.jsonObject["detail_text"] as? JsonPrimitive)?.content
                val item = ZhihuJson.decodeJson(Feed.serializer(), element).toDisplayItem()
                if (heat.isNullOrBlank()) item else item?.copy(details = heat)
            } catch (e: Exception) {
                // A card that fails to decode is logged and dropped, so it does not fail the whole
                // list.
                environment.logDecodeFailure("HotListViewModel", element, e)
                null
            }
        }
    }
}
