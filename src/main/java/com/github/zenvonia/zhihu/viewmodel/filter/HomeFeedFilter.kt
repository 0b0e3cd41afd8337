package com.github.zenvonia.zhihu.viewmodel.filter

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.QualityFilterMode
import com.github.zenvonia.zhihu.data.QualityFilterSettings
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.data.encodeNavDestination
import com.github.zenvonia.zhihu.data.loadQualityFilterMode
import com.github.zenvonia.zhihu.data.loadQualityFilterSettings
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.filter.recordView
import com.github.zenvonia.zhihu.platform.SettingsStore
import kotlinx.serialization.builtins.ListSerializer
import org.koin.core.context.GlobalContext

/**
 * Filters home-feed items by the blocklist: keywords (exact text or regex, with or without case),
 * NLP phrases (through a [KeywordSemanticMatcher] when one is bound in Koin), blocked users,
 * question authors and topics, the quality filter (setting "qualityFilterMode"), and items already
 * read elsewhere (remote history) or opened here. Every filtered item is stored as a
 * [BlockedFeedRecord]; [onNlpBlocked] gets the items an NLP phrase removed from one batch.
 * Nothing is filtered when the setting "enableContentFilter" is off.
 */
class HomeFeedFilter(
    private val database: ContentFilterDatabase,
    private val settings: SettingsStore,
    private val remoteHistory: RemoteHistorySync,
    private val openTracker: ContentOpenTracker,
    private val onNlpBlocked: (List<FeedDisplayItem>) -> Unit,
    private val semanticMatcher: () -> KeywordSemanticMatcher? = { GlobalContext.getOrNull()?.getOrNull() },
) {
    /**
     * The items left to show; each of them is counted as shown in the exposure records.
     */
    suspend fun filter(items: List<FeedDisplayItem>): List<FeedDisplayItem> {
        val kept = filterItems(items)
        kept.forEach { database.contentFilterDao().recordView(it.contentType, it.contentId) }
        return kept
    }

    private suspend fun filterItems(items: List<FeedDisplayItem>): List<FeedDisplayItem> {
        if (items.isEmpty() || !settings.getBoolean("enableContentFilter", true)) return items
        // Waits for the remote-history page when a sync was started, so its reads are known.
        remoteHistory.awaitRecentPage()
        val keywords = database.blockedKeywordDao().getAllKeywords()
        val exact = keywords.filter { it.keywordType != KeywordType.NLP_SEMANTIC.name }
        val phrases = keywords.filter { it.keywordType == KeywordType.NLP_SEMANTIC.name }.map { it.keyword }
        val users = database.blockedUserDao().getAllUsers().associate { it.userId to it.userName }
        val askers = database.blockedQuestionAuthorDao().getAllUsers().associate { it.userId to it.userName }
        val topics = database.blockedTopicDao().getAllTopics().associate { it.topicId to it.topicName }
        val opened = openTracker.openedKeys(items.map { it.stableKey })
        val matcher = if (phrases.isEmpty()) null else semanticMatcher()
        val threshold = settings.getFloat("nlpSimilarityThreshold", 0.7f).toDouble()
        val qualityMode = loadQualityFilterMode(settings)
        val qualitySettings = loadQualityFilterSettings(settings)

        val kept = mutableListOf<FeedDisplayItem>()
        val nlpBlocked = mutableListOf<FeedDisplayItem>()
        for (item in items) {
            val text = item.title + "\n" + item.summary
            val keyword = exact.firstOrNull { keywordMatches(it, text) }
            val userName = item.authorId?.let { users[it] }
            val askerName = item.questionAuthorId?.let { askers[it] }
            val topicName = item.topicIds().firstNotNullOfOrNull { topics[it] }
            var reason = when {
                keyword != null -> "关键词: ${keyword.keyword}"
                userName != null -> "屏蔽用户: $userName"
                askerName != null -> "屏蔽提问者: $askerName"
                topicName != null -> "屏蔽话题: $topicName"
                item.stableKey in opened -> "已读"
                remoteHistory.isRemoteRead(item.stableKey) -> "已在其他设备阅读"
                qualityMode != QualityFilterMode.OFF && isLowQuality(item, qualitySettings) -> "低质量内容"
                else -> null
            }
            if (reason == null && matcher != null) {
                val matches = matcher.checkBlockedPhrases(text, phrases, threshold)
                val match = matches.maxByOrNull { it.second }
                if (match != null) {
                    reason = "NLP: ${match.first} (${"%.2f".format(match.second)})"
                    nlpBlocked += item
                    recordNlp(item, matches)
                }
            }
            when {
                reason == null -> kept += item
                reason == "低质量内容" && qualityMode == QualityFilterMode.HIDE -> Unit
                else -> record(item, reason)
            }
        }
        if (kept.size < items.size) database.blockedFeedRecordDao().maintainLimit()
        if (nlpBlocked.isNotEmpty()) onNlpBlocked(nlpBlocked)
        return kept
    }

    /**
     * Adds an exact or regex keyword; returns null when stored, or the message telling why it was
     * refused (blank, or a regex that does not compile).
     */
    suspend fun addKeyword(keyword: String, caseSensitive: Boolean = false, isRegex: Boolean = false): String? {
        validateKeyword(keyword, isRegex)?.let { return it }
        database.blockedKeywordDao().insertKeyword(
            BlockedKeyword(keyword = keyword.trim(), caseSensitive = caseSensitive, isRegex = isRegex),
        )
        return null
    }

    /**
     * Below the thresholds of [qualitySettings] (kept in the settings) for its type; other types
     * always pass.
     */
    private fun isLowQuality(item: FeedDisplayItem, qualitySettings: QualityFilterSettings): Boolean {
        val target = item.feed?.target ?: return false
        val followers = target.author?.followerCount ?: 0
        return when (target.type) {
            "answer" -> target.voteupCount < qualitySettings.answerVoteupCount
            "article" -> target.voteupCount < qualitySettings.articleVoteupCount &&
                followers < qualitySettings.articleFollowersCount
            "zvideo" -> target.voteupCount < qualitySettings.videoVoteCount &&
                followers < qualitySettings.videoFollowersCount
            "question" -> target.answerCount < qualitySettings.questionAnswerCount &&
                target.followerCount < qualitySettings.questionFollowersCount
            else -> false
        }
    }

    /**
     * The NLP phrase screen lists these, with the phrases that matched.
     */
    private suspend fun recordNlp(item: FeedDisplayItem, matches: List<Pair<String, Double>>) {
        database.blockedContentRecordDao().insertRecord(
            BlockedContentRecord(
                contentId = item.contentId,
                contentType = item.contentType,
                title = item.title,
                excerpt = item.summary,
                authorName = item.authorName,
                authorId = item.authorId,
                blockReason = KeywordType.NLP_SEMANTIC.name,
                matchedKeywords = ZhihuJson.json.encodeToString(
                    ListSerializer(MatchedKeywordInfo.serializer()),
                    matches.map { MatchedKeywordInfo(it.first, it.second) },
                ),
            ),
        )
    }

    private suspend fun record(item: FeedDisplayItem, reason: String) {
        database.blockedFeedRecordDao().insert(
            BlockedFeedRecord(
                title = item.title,
                questionId = item.questionId,
                authorName = item.authorName,
                authorId = item.authorId,
                url = feedItemUrl(item),
                content = item.summary,
                blockedReason = reason,
                navDestinationJson = item.navDestination?.let(::encodeNavDestination),
                feedJson = ZhihuJson.json.encodeToString(FeedDisplayItem.serializer(), item),
            ),
        )
    }
}

/**
 * Null when the keyword can be stored; otherwise the message to show where it is entered.
 */
fun validateKeyword(keyword: String, isRegex: Boolean): String? {
    if (keyword.isBlank()) return "关键词不能为空"
    if (!isRegex) return null
    return try {
        Regex(keyword)
        null
    } catch (e: IllegalArgumentException) {
        "正则表达式无效: ${e.message?.lineSequence()?.firstOrNull().orEmpty()}"
    }
}

/**
 * Whether an exact/regex keyword occurs in [text]; a stored regex that no longer compiles matches
 * nothing.
 */
fun keywordMatches(keyword: BlockedKeyword, text: String): Boolean {
    if (keyword.isRegex) {
        val options = if (keyword.caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE)
        val regex = runCatching { Regex(keyword.keyword, options) }.getOrNull() ?: return false
        return regex.containsMatchIn(text)
    }
    return text.contains(keyword.keyword, ignoreCase = !keyword.caseSensitive)
}

private fun FeedDisplayItem.topicIds(): List<String> {
    val target = feed?.target ?: return emptyList()
    return (target.topics + target.question?.topics.orEmpty()).map { it.id }
}

private fun feedItemUrl(item: FeedDisplayItem): String = when (item.contentType) {
    "answer" -> "https://www.zhihu.com/question/${item.questionId}/answer/${item.contentId}"
    "article" -> "https://zhuanlan.zhihu.com/p/${item.contentId}"
    "question" -> "https://www.zhihu.com/question/${item.contentId}"
    "pin" -> "https://www.zhihu.com/pin/${item.contentId}"
    else -> "https://www.zhihu.com/"
}
