package com.github.zenvonia.zhihu.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.github.zenvonia.zhihu.data.ZhihuPaging
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.util.Log
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Knows the answers before and after the current one in some list (a question, a collection). The
 * answers read are kept in answerHistory; nextAnswer and previousAnswer are filled by the prefetches.
 */
sealed class AnswerNavigator(
    private val environment: ZhihuApiEnvironment,
    private val firstPageUrl: String,
) {
    abstract val sourceName: String

    val answerHistory = mutableStateListOf<ArticleViewModel.CachedAnswerContent>()
    var currentAnswerIndex by mutableIntStateOf(-1)
        private set
    var nextAnswer by mutableStateOf<ArticleViewModel.CachedAnswerContent?>(null)
        private set
    var previousAnswer by mutableStateOf<ArticleViewModel.CachedAnswerContent?>(null)
        private set

    /** The list's answers in order, as far as its pages have been read. */
    private val listed = mutableStateListOf<ArticleViewModel.CachedAnswerContent>()
    private var nextUrl: String? = null
    private var isEnd = false

    /**
     * Records the answer now shown: an answer read before becomes current again, a new one is added.
     */
    fun pushAnswer(cached: ArticleViewModel.CachedAnswerContent) {
        val index = answerHistory.indexOfFirst { it.id == cached.id }
        if (index >= 0) {
            answerHistory[index] = cached
            currentAnswerIndex = index
        } else {
            answerHistory.add(cached)
            currentAnswerIndex = answerHistory.lastIndex
        }
    }

    /** Reads pages until the answer after id is known (or the list ends). */
    suspend fun prefetchNext(id: Long) {
        while (true) {
            nextOf(id)?.let {
                nextAnswer = it
                return
            }
            if (isEnd || !loadPage()) {
                nextAnswer = null
                return
            }
        }
    }

    /** Reads pages until id is found; the answer before it, or null for the first. */
    suspend fun prefetchPrevious(id: Long) {
        while (listed.none { it.id == id } && !isEnd && loadPage()) Unit
        previousAnswer = previousOf(id)
    }

    /** The answers before and after [id] in the list as read so far, whichever answer loaded last. */
    fun previousOf(id: Long) = listed.indexOfFirst { it.id == id }.takeIf { it > 0 }?.let { listed[it - 1] }

    fun nextOf(id: Long) = listed.indexOfFirst { it.id == id }.takeIf { it >= 0 }?.let { listed.getOrNull(it + 1) }

    /** The answer an item of this list points at, or null for items that are not answers. */
    protected abstract fun answerOf(item: JsonObject): ArticleViewModel.CachedAnswerContent?

    private suspend fun loadPage(): Boolean = try {
        val page = environment.fetchJson(nextUrl ?: firstPageUrl, "https://www.zhihu.com/")
        if (page == null) {
            false
        } else {
            (page["data"] as? JsonArray).orEmpty().forEach { item ->
                answerOf(item.jsonObject)?.let { answer ->
                    if (listed.none { it.id == answer.id }) listed.add(answer)
                }
            }
            val paging = page["paging"]?.let { ZhihuJson.decodeJson(ZhihuPaging.serializer(), it) }
            isEnd = paging == null || paging.isEnd
            nextUrl = paging?.next
            true
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("AnswerNavigator", "Failed to load answers of $sourceName", e)
        false
    }

    protected fun cachedAnswer(answer: JsonObject, title: String) = ArticleViewModel.CachedAnswerContent(
        title = title,
        content = answer.string("excerpt").ifEmpty { answer.string("content") },
        authorName = answer["author"]?.jsonObject?.string("name").orEmpty(),
        authorAvatarUrl = answer["author"]?.jsonObject?.string("avatar_url").orEmpty(),
        authorBio = answer["author"]?.jsonObject?.string("headline").orEmpty(),
        authorBadge = null,
        voteUpCount = answer["voteup_count"]?.jsonPrimitive?.intOrNull ?: 0,
        commentCount = answer["comment_count"]?.jsonPrimitive?.intOrNull ?: 0,
        endorsements = emptyList(),
        id = answer.string("id").toLongOrNull() ?: 0L,
        sourceName = sourceName,
    )
}

private fun JsonObject.string(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

private fun questionAnswersUrl(questionId: Long) =
    "https://www.zhihu.com/api/v4/questions/$questionId/answers?limit=20&offset=0&sort_by=default"

/**
 * The answers of one question in the site's default order.
 */
class QuestionAnswerNavigator(
    val questionId: Long,
    environment: ZhihuApiEnvironment,
) : AnswerNavigator(environment, questionAnswersUrl(questionId)) {
    override val sourceName: String = "此问题"

    override fun answerOf(item: JsonObject) =
        cachedAnswer(item, item["question"]?.jsonObject?.string("title").orEmpty())
}

/**
 * The answers of one question as a list screen paged them, starting from that list's page URL.
 */
class PaginationInfoNavigator(
    val questionId: Long,
    environment: ZhihuApiEnvironment,
    firstPageUrl: String = questionAnswersUrl(questionId),
) : AnswerNavigator(environment, firstPageUrl) {
    override val sourceName: String = "此问题"

    override fun answerOf(item: JsonObject) =
        cachedAnswer(item, item["question"]?.jsonObject?.string("title").orEmpty())
}

/**
 * The answers of a collection in its order; items that are not answers are skipped.
 */
class CollectionAnswerNavigator(
    val collectionId: String,
    collectionTitle: String,
    environment: ZhihuApiEnvironment,
) : AnswerNavigator(environment, "https://www.zhihu.com/api/v4/collections/$collectionId/items?offset=0&limit=20") {
    override val sourceName: String = collectionTitle

    override fun answerOf(item: JsonObject): ArticleViewModel.CachedAnswerContent? {
        val content = item["content"]?.jsonObject ?: return null
        if (content.string("type") != "answer") return null
        return cachedAnswer(content, content["question"]?.jsonObject?.string("title").orEmpty())
    }
}
