package com.github.zenvonia.zhihu.viewmodel.local

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.data.encodeNavDestination
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.Feed
import com.github.zenvonia.zhihu.viewmodel.feed.FeedTarget
import com.github.zenvonia.zhihu.viewmodel.feed.toDisplayItem
import java.io.Closeable
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private const val ME_URL = "https://www.zhihu.com/api/v4/me"
private const val MEMBERS_URL = "https://www.zhihu.com/api/v4/members"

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
): LocalRecommendationEngine = DaoLocalRecommendationEngine(contentDao, environment)

/**
 * Offers crawling results whose contentId is a "type:id" key; results already turned into a
 * LocalFeed are not offered again. When none is left it crawls (scheduling at most every 30
 * minutes): one task per followee of the signed-in account, each reading their recent answers.
 * Each card carries its crawled answer (author, question and its asker, topics, votes), so the feed
 * filter's rules apply to it; results crawled before this process started are not offered.
 */
private class DaoLocalRecommendationEngine(
    private val contentDao: LocalContentDao,
    private val environment: ZhihuApiEnvironment,
) : LocalRecommendationEngine {
    /** The crawled answers by contentId ("answer:id"). */
    private val crawled = mutableMapOf<String, Feed>()

    override suspend fun nextRecommendations(limit: Int): List<FeedDisplayItem> {
        if (limit <= 0) return emptyList()
        val offered = offer(limit)
        if (offered.isNotEmpty()) return offered
        crawl()
        return offer(limit)
    }

    private suspend fun offer(limit: Int): List<FeedDisplayItem> {
        val results = contentDao.getRecentResults(limit * 20).sortedByDescending { it.score }
        val items = mutableListOf<FeedDisplayItem>()
        for (result in results) {
            if (items.size >= limit) break
            val feedId = "local:${result.contentId}"
            if (contentDao.getFeedById(feedId) != null) continue
            val type = result.contentId.substringBefore(':', "")
            val id = result.contentId.substringAfter(':', "")
            val identity = LocalContentIdentity(type, id)
            val destination = identity.toNavDestination(result.title) ?: continue
            val item = crawled[result.contentId]?.toDisplayItem() ?: continue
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
            items += item.copy(localReason = reason)
        }
        return items
    }

    /** When the followee tasks were last scheduled; at most once per 30 minutes. */
    private var lastScheduled = 0L

    private suspend fun crawl() {
        val now = System.currentTimeMillis()
        if (contentDao.getTasksByStatus(CrawlingStatus.PENDING).isEmpty() && now - lastScheduled > 30 * 60_000L) {
            lastScheduled = now
            scheduleFollowingTasks()
        }
        contentDao.getTasksByStatus(CrawlingStatus.PENDING).take(3).forEach { runTask(it) }
    }

    private suspend fun scheduleFollowingTasks() {
        val me = environment.fetchJson(ME_URL, "")?.get("url_token")?.jsonPrimitive?.contentOrNull ?: return
        val followees = environment.fetchJson("$MEMBERS_URL/$me/followees?limit=10", "")?.get("data")?.jsonArray ?: return
        contentDao.insertTasks(
            followees.mapNotNull { it.jsonObject["url_token"]?.jsonPrimitive?.contentOrNull }.map {
                CrawlingTask(url = "$MEMBERS_URL/$it/answers?limit=5", reason = CrawlingReason.FOLLOWING)
            },
        )
    }

    private suspend fun runTask(task: CrawlingTask) {
        val page = runCatching { environment.fetchJson(task.url, "") }.getOrNull()
        if (page == null) {
            contentDao.updateTask(
                task.copy(status = CrawlingStatus.FAILED, executedAt = System.currentTimeMillis(), errorMessage = "加载失败"),
            )
            return
        }
        val results = page["data"]?.jsonArray.orEmpty().mapNotNull { element ->
            val answer = element.jsonObject
            val id = answer["id"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            val question = answer["question"]?.jsonObject
            runCatching { ZhihuJson.decodeJson(FeedTarget.serializer(), answer) }.getOrNull()
                ?.let { crawled["answer:$id"] = Feed(target = it) }
            CrawlingResult(
                taskId = task.id,
                contentId = "answer:$id",
                title = question?.get("title")?.jsonPrimitive?.contentOrNull.orEmpty(),
                summary = answer["excerpt"]?.jsonPrimitive?.contentOrNull.orEmpty(),
                url = "https://www.zhihu.com/question/${question?.get("id")?.jsonPrimitive?.contentOrNull}/answer/$id",
                reason = task.reason,
                score = answer["voteup_count"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            )
        }
        contentDao.insertResults(results)
        contentDao.updateTask(task.copy(status = CrawlingStatus.COMPLETED, executedAt = System.currentTimeMillis()))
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
