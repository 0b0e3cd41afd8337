/*
 * Builds the home recommendation feed. fetchPage fetches one recommend page and decodeHomeFeedPage
 * turns its cards into display items through Feed.toDisplayItem. Local recommendations are
 * appended, the filter runs over both, and mixIn spreads the kept local items among the remote
 * ones. nextUrl carries the paging link from one page to the next.
 */
package com.github.zenvonia.zhihu.viewmodel.feed

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.data.ZhihuPaging
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.local.LocalRecommendationEngine
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray

const val HOME_FEED_URL = "https://www.zhihu.com/api/v3/feed/topstory/recommend?desktop=true&action=down&page_number=1"

/**
 * The recommendation feed: each page from the site's recommend endpoint (which hands out new items
 * on every call), run through [filter], with up to [localPerPage] local recommendations mixed in.
 */
class HomeFeedViewModel(
    private val filter: HomeFeedFilter,
    private val localEngine: () -> LocalRecommendationEngine? = { null },
    private val localPerPage: Int = 1,
) : BaseFeedViewModel() {
    private var nextUrl: String? = null

    override suspend fun fetchPage(environment: ZhihuApiEnvironment, reset: Boolean): List<FeedDisplayItem> {
        // With no next link yet, loadMore falls back to the first-page URL instead of stopping;
        // isEnd is never set in this class, so the feed never ends.
        val url = if (reset) HOME_FEED_URL else nextUrl ?: HOME_FEED_URL
        val page = environment.fetchJson(url, "https://www.zhihu.com/") ?: error("推荐加载失败")
        // A malformed paging object is ignored, so it does not fail the page.
        val paging = page["paging"]?.let { runCatching { ZhihuJson.decodeJson(ZhihuPaging.serializer(), it) }.getOrNull() }
        nextUrl = paging?.next
        // Any failure of the local engine just means no local items on this page.
        val local = runCatching { localEngine()?.nextRecommendations(localPerPage) }.getOrNull().orEmpty()
        val kept = filter.filter(decodeHomeFeedPage(environment, page) + local)
        // Items are split by localReason: only those with one are treated as local and moved by
        // mixIn, so filtering happens before the positions are chosen.
        return mixIn(kept.filter { it.localReason == null }, kept.filter { it.localReason != null })
    }

    /**
     * Puts each local item after every third remote one.
     */
    private fun mixIn(items: List<FeedDisplayItem>, local: List<FeedDisplayItem>): List<FeedDisplayItem> {
        if (local.isEmpty()) return items
        val result = items.toMutableList()
        // Each insert grows the list by one, so (i+1)*3+i leaves three remote items between local
        // ones: with 5 remote and 2 local, the first goes to 3 and the second to min(7, 6) = 6,
        // the end.
        local.forEachIndexed { i, item -> result.add(minOf((i + 1) * 3 + i, result.size), item) }
        return result
    }
}

/**
 * The cards of one recommend page as display items; cards that fail to decode or have no target
 * are skipped.
 */
fun decodeHomeFeedPage(environment: ZhihuApiEnvironment?, page: JsonObject): List<FeedDisplayItem> =
    (page["data"]?.jsonArray ?: JsonArray(emptyList())).mapNotNull { element ->
        try {
            ZhihuJson.decodeJson(Feed.serializer(), element).toDisplayItem()
        } catch (e: Exception) {
            // environment is nullable here, so a caller without one drops bad cards without
            // logging.
            environment?.logDecodeFailure("HomeFeedViewModel", element, e)
            null
        }
    }

fun Feed.toDisplayItem(): FeedDisplayItem? {
    val target = target ?: return null
    // A blank or missing target title falls back to the question's title, then to an empty string.
    val title = target.title?.takeIf { it.isNotBlank() } ?: target.question?.title.orEmpty()
    // Questions show answer and follower counts; every other type shows votes and comments.
    val details = when (target.type) {
        "question" -> "${target.answerCount} 回答 · ${target.followerCount} 关注"
        else -> "${target.voteupCount} 赞同 · ${target.commentCount} 评论"
    }
    // questionId is the target's question, or the target's own id when the target is itself a
    // question.
    return FeedDisplayItem(
        title = title,
        summary = target.excerpt,
        details = details,
        contentType = target.type,
        contentId = target.id.toString(),
        questionId = target.question?.id ?: target.id.takeIf { target.type == "question" },
        authorId = target.author?.id,
        authorName = target.author?.name,
        questionAuthorId = target.question?.author?.id,
        questionAuthorName = target.question?.author?.name,
        feed = this,
    )
}
