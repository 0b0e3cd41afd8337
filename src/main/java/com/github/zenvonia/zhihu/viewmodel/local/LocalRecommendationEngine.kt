package com.github.zenvonia.zhihu.viewmodel.local

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.encodeNavDestination
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import java.io.Closeable

/**
 * Recommendations computed on the device from stored crawling results, mixed into the home feed.
 */
interface LocalRecommendationEngine : Closeable {
    /**
     * Up to [limit] items not shown before, best score first; each is stored as a [LocalFeed].
     */
    suspend fun nextRecommendations(limit: Int): List<FeedDisplayItem>

    /**
     * Records a user action ("open", "like", "not_interested") on a "type:id" content key.
     */
    suspend fun recordBehavior(contentKey: String, action: String)
}

fun buildLocalRecommendationEngine(
    contentDao: LocalContentDao,
    environment: ZhihuApiEnvironment,
): LocalRecommendationEngine = DaoLocalRecommendationEngine(contentDao)

/**
 * Reads crawling results whose contentId is a "type:id" key. Results already turned into a
 * LocalFeed are not offered again.
 */
private class DaoLocalRecommendationEngine(
    private val contentDao: LocalContentDao,
) : LocalRecommendationEngine {
    override suspend fun nextRecommendations(limit: Int): List<FeedDisplayItem> {
        if (limit <= 0) return emptyList()
        val results = contentDao.getRecentResults(limit * 5).sortedByDescending { it.score }
        val items = mutableListOf<FeedDisplayItem>()
        for (result in results) {
            if (items.size >= limit) break
            val feedId = "local:${result.contentId}"
            if (contentDao.getFeedById(feedId) != null) continue
            val type = result.contentId.substringBefore(':', "")
            val id = result.contentId.substringAfter(':', "")
            val identity = LocalContentIdentity(type, id)
            val destination = identity.toNavDestination(result.title) ?: continue
            val reason = reasonDisplay(result.reason)
            contentDao.insertFeed(
                LocalFeed(
                    id = feedId,
                    resultId = result.id,
                    title = result.title,
                    summary = result.summary,
                    reasonDisplay = reason,
                    navDestination = encodeNavDestination(destination),
                ),
            )
            items += FeedDisplayItem(
                title = result.title,
                summary = result.summary,
                contentType = type,
                contentId = id,
                localReason = reason,
            )
        }
        return items
    }

    override suspend fun recordBehavior(contentKey: String, action: String) {
        contentDao.insertBehavior(UserBehavior(contentId = contentKey, action = action))
        if (action == "not_interested") contentDao.updateFeedFeedback("local:$contentKey", -1.0)
    }

    override fun close() = Unit

    private fun reasonDisplay(reason: CrawlingReason): String = when (reason) {
        CrawlingReason.FOLLOWING -> "关注的人"
        CrawlingReason.LIKED_CONTENT -> "与赞同过的内容相似"
        CrawlingReason.TOPIC -> "关注的话题"
        CrawlingReason.TRENDING -> "热门"
    }
}
