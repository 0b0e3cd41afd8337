package com.github.zenvonia.zhihu.viewmodel.feed

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.data.ZhihuPaging
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Updates of the people the signed-in person follows. */
const val MOMENTS_URL = "https://www.zhihu.com/api/v3/moments?limit=10&desktop=true"

/** The follow tab's recommendations. */
const val FOLLOW_RECOMMEND_URL = "https://www.zhihu.com/api/v3/feed/topstory/follow_wonderful?limit=10"

/** One person's updates. */
fun followUserUpdatesUrl(userTokenOrId: String): String =
    "https://www.zhihu.com/api/v3/moments/${userTokenOrId.encodeURLPathPart()}/activities?limit=10&desktop=true"

/**
 * A paged list of update cards from [firstUrl], each card's who-did-what ("Alice 回答了问题") kept
 * as its localReason; cards [isHidden] accepts (blocked authors) are left out.
 */
open class FollowFeedViewModel(
    private val firstUrl: String,
    private val isHidden: suspend (FeedDisplayItem) -> Boolean = { false },
) : BaseFeedViewModel() {
    private var nextUrl: String? = null

    override suspend fun fetchPage(environment: ZhihuApiEnvironment, reset: Boolean): List<FeedDisplayItem> {
        val url = if (reset) firstUrl else nextUrl ?: return emptyList()
        val page = environment.fetchJson(url, "https://www.zhihu.com/follow") ?: error("加载失败")
        val paging = page["paging"]?.let { ZhihuJson.decodeJson(ZhihuPaging.serializer(), it) }
        nextUrl = paging?.next
        isEnd = paging == null || paging.isEnd || paging.next.isNullOrEmpty()
        return (page["data"]?.jsonArray ?: JsonArray(emptyList())).mapNotNull { element ->
            try {
                followFeedItem(element)
            } catch (e: Exception) {
                environment.logDecodeFailure("FollowFeedViewModel", element, e)
                null
            }
        }.filterNot { isHidden(it) }
    }
}

/**
 * An update card: its target as a feed item, the first actor's name and the action text as the
 * reason; a pin, having no title, takes its text.
 */
fun followFeedItem(element: JsonElement): FeedDisplayItem? {
    val card = element.jsonObject
    val actor = card["actors"]?.jsonArray?.firstOrNull()?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull
    val action = card["action_text"]?.jsonPrimitive?.contentOrNull
    val item = ZhihuJson.decodeJson(Feed.serializer(), element).toDisplayItem() ?: return null
    val reason = listOfNotNull(actor, action).joinToString(" ").ifEmpty { null }
    return item.copy(title = item.title.ifBlank { item.summary.take(60) }, localReason = reason)
}
