/*
 * Holds the observable state of one opened answer or article and runs the network actions on it.
 * load fetches the JSON by type and show copies the decoded fields into Compose state. For
 * answers, load then runs the endorsement, navigator and prefetch helpers, and for both types
 * loadArticleCollections refreshes the collection list; an early failure skips all of these later
 * steps. vote, toggleCollection and requestAiSummary each send a request and write the site's
 * reply back into the same state, with failures going to userMessages or aiSummaryError. Scroll
 * ratio from updateAigcReadProgress and elapsed time from the onPause hook feed
 * syncAigcReadEventIfEligible, which reports at most one read per model.
 */
package com.github.zenvonia.zhihu.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.ai.CustomAiConfig
import com.github.zenvonia.zhihu.ai.streamCustomAiCompletion
import com.github.zenvonia.zhihu.data.AigcVoteReadEventRequest
import com.github.zenvonia.zhihu.data.AigcVoteReadEvidence
import com.github.zenvonia.zhihu.data.CollectionResponse
import com.github.zenvonia.zhihu.data.VoteUpState
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.reading.articleSpeechText
import com.github.zenvonia.zhihu.util.ZhidaSummaryAttachment
import com.github.zenvonia.zhihu.util.streamZhidaSummary
import com.github.zenvonia.zhihu.util.twoDigitString
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * System prompt for the user's own AI endpoint. It asks for a plain-text Simplified Chinese
 * summary: first the core point, then the main arguments, then the premises or disputes, using
 * only the source text.
 */
private const val CUSTOM_AI_SUMMARY_PROMPT =
    "你是知乎内容的阅读助手。请用简体中文总结用户发来的知乎内容：" +
        "先用一两句话概括核心观点，再分条列出主要论据、事实或建议，" +
        "最后指出值得注意的前提或争议。只依据原文，不要编造；用纯文本回答，不要使用 Markdown 标记。"

/**
 * Format epoch seconds into "YYYY-MM-DD HH:mm:ss" in the system default timezone.
 */
fun formatArticleDateTime(seconds: Long): String {
    // Converts in the device's current zone, so the same seconds print differently under other
    // zone settings; e.g. 0 gives 1970-01-01 08:00:00 at UTC+8.
    val dateTime = Instant.fromEpochSeconds(seconds).toLocalDateTime(TimeZone.currentSystemDefault())
    // The year is padded to four digits and every other part goes through twoDigitString, matching
    // the fixed layout in the doc comment.
    return "${dateTime.year.toString().padStart(4, '0')}-" +
        "${dateTime.month.number.twoDigitString()}-" +
        "${dateTime.day.twoDigitString()} " +
        "${dateTime.hour.twoDigitString()}:" +
        "${dateTime.minute.twoDigitString()}:" +
        dateTime.second.twoDigitString()
}

/**
 * One open answer or article: its content, author and counts as loaded from the site, the reader's
 * vote and collections, and the reading position. Built per back-stack entry in
 * ui/AndroidZhihuMain.kt; [load] fills it.
 */
class ArticleViewModel(
    private val articleArguments: Article,
    val httpClient: HttpClient?,
    userMessageSink: UserMessageSink,
    onPause: (() -> Unit) -> Unit,
) : ViewModel() {
    /** The constructor's userMessageSink under the name the extensions use. */
    val userMessages: UserMessageSink = userMessageSink

    /**
     * Read-only view of the navigation arguments; its id and type choose the endpoints used below.
     */
    val article: Article get() = articleArguments

    /**
     * Stays 0 for an article or when the answer has no question; loadArticleNavigatorSetup
     * compares navigators against it.
     */
    var questionId by mutableLongStateOf(0L)
    /**
     * Starts from the title passed in navigation so a heading shows before load; show may replace
     * it.
     */
    var title by mutableStateOf(articleArguments.title)
    var content by mutableStateOf("")
    var authorName by mutableStateOf("")
    var authorId by mutableStateOf("")
    var authorUrlToken by mutableStateOf("")
    var authorAvatarUrl by mutableStateOf("")
    var authorBio by mutableStateOf("")
    /**
     * Null rather than blank when the author has no badge title, so callers can test for presence.
     */
    var authorBadge by mutableStateOf<String?>(null)
    var voteUpCount by mutableIntStateOf(0)
    var commentCount by mutableIntStateOf(0)
    var voteUpState by mutableStateOf(VoteUpState.Neutral)
    /**
     * Epoch seconds, 0 until loaded; see show for which response field fills each.
     */
    var createdTime by mutableLongStateOf(0L)
    var updatedTime by mutableLongStateOf(0L)
    /**
     * Blank yields an empty endorsements list.
     */
    var votersSocialText by mutableStateOf("")
    /**
     * Written by requestAiSummary: the text grows chunk by chunk, the error is set on failure, and
     * the loading flag covers the whole request.
     */
    var aiSummaryText by mutableStateOf("")
    var aiSummaryError by mutableStateOf<String?>(null)
    var isAiSummaryLoading by mutableStateOf(false)
    /**
     * True only while the content request in load runs; the follow-up loads after it do not hold
     * it.
     */
    var isLoading by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)

    /** The user's collections, with whether this content is in each. */
    val collections = mutableStateListOf<CollectionResponse.Item>()

    /** Collection ids in the order the user last saw them. */
    val collectionOrder = mutableStateListOf<String>()
    var permissionRequestCount by mutableIntStateOf(0)
    var rememberedScrollY by mutableIntStateOf(0)
    var rememberedScrollYSync by mutableStateOf(false)

    /** Reading progress for the read-event report: furthest scroll ratio and time in foreground. */
    var maxScrollRatio by mutableStateOf(0f)
        /**
         * Raised only by updateAigcReadProgress and never lowered.
         */
        private set
    /**
     * Fixed at construction and sent with the read evidence as the open time.
     */
    val openedAtEpochSeconds: Long = Clock.System.now().epochSeconds
    /**
     * Wall-clock start of the current timing span, reset on each pause.
     */
    private var foregroundSince: Long = System.currentTimeMillis()
    /**
     * Sum of the spans already closed by pauses.
     */
    private var foregroundAccumulatedMs = 0L

    init {
        // On each pause, adds the span since foregroundSince to the total and starts a new span at
        // now; e.g. created at t=0 and paused at t=5000 ms gives a total of 5000 and a new span
        // from 5000.
        onPause {
            foregroundAccumulatedMs += System.currentTimeMillis() - foregroundSince
            foregroundSince = System.currentTimeMillis()
        }
    }

    /**
     * Closed total plus the open span, read at call time; e.g. a total of 5000 with 2000 ms since
     * the last pause gives 7000.
     */
    val foregroundDurationMs: Long
        get() = foregroundAccumulatedMs + System.currentTimeMillis() - foregroundSince

    /**
     * True when any listed collection reports holding this content; an empty list gives false.
     */
    val isFavorited: Boolean get() = collections.any { it.isFavorited }

    /** The endorsement lines shown under the author. */
    val endorsements: List<String> get() = listOfNotNull(votersSocialText.takeIf { it.isNotBlank() })

    /**
     * What a navigator keeps of an answer to preview it and to come back to it.
     */
    data class CachedAnswerContent(
        val title: String,
        val content: String,
        val authorName: String,
        val authorAvatarUrl: String,
        val authorBio: String,
        val authorBadge: String?,
        val voteUpCount: Int,
        val commentCount: Int,
        val endorsements: List<String>,
        val id: Long = 0L,
        val sourceName: String = "",
    )

    /**
     * Snapshot handed to the answer navigator; id comes from the navigation arguments, not the
     * response.
     */
    fun toCachedContent(sourceName: String) = CachedAnswerContent(
        title = title,
        content = content,
        authorName = authorName,
        authorAvatarUrl = authorAvatarUrl,
        authorBio = authorBio,
        authorBadge = authorBadge,
        voteUpCount = voteUpCount,
        commentCount = commentCount,
        endorsements = endorsements,
        id = article.id,
        sourceName = sourceName,
    )

    /** The loaded content for export; fails while nothing is loaded. */
    fun requireExportSourceContent(): CachedAnswerContent {
        // check throws IllegalStateException with this message when the body is blank, so export
        // never gets an empty body.
        check(content.isNotBlank()) { "内容尚未加载" }
        return toCachedContent("")
    }

    /**
     * Loads the content, then for an answer its endorsement line and (with switchState) the
     * answers around it, then the collections. Failures show as errorMessage.
     */
    suspend fun load(environment: ZhihuApiEnvironment, switchState: ArticleAnswerSwitchState? = null) {
        // Cleared before the request, so a retry removes the previous error.
        isLoading = true
        errorMessage = null
        try {
            // Answers and articles use different endpoints, include lists and referers.
            val loaded = when (article.type) {
                ArticleType.Answer -> with(environment) {
                    fetchArticleAnswerJson(
                        "https://www.zhihu.com/api/v4/answers/${article.id}?include=$ANSWER_INCLUDE",
                        "https://www.zhihu.com/",
                    )
                }
                ArticleType.Article -> with(environment) {
                    fetchArticleArticleJson(
                        "https://www.zhihu.com/api/v4/articles/${article.id}?include=$ARTICLE_INCLUDE",
                        "https://zhuanlan.zhihu.com/",
                    )
                }
            }
            // A null body counts as failure; finally still clears isLoading, but the answer extras
            // and the collection load are skipped.
            if (loaded == null) {
                errorMessage = "加载失败"
                return
            }
            // Decoding errors fall into the generic catch below.
            show(ZhihuJson.decodeJson(ContentData.serializer(), loaded))
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not shown as a load failure.
            throw e
        } catch (e: Exception) {
            errorMessage = "加载失败：${e.message}"
            return
        } finally {
            isLoading = false
        }
        // Reached only after show succeeded, so questionId is already set for the navigator setup.
        if (article.type == ArticleType.Answer) {
            loadAnswerRelationshipEndorsement(environment)
            if (switchState != null) {
                // Setup runs before prefetch because prefetch reads the navigator that setup may
                // install.
                with(switchState) { loadArticleNavigatorSetup(this@ArticleViewModel, environment) }
                with(switchState) { loadArticlePrefetch(this@ArticleViewModel) }
            }
        }
        loadCollections(environment)
    }

    private fun show(data: ContentData) {
        // An answer's question title wins, then the item's own title, and when that is empty the
        // navigation title stays; e.g. an article whose title is "" keeps the title passed in.
        title = data.question?.title ?: data.title.ifEmpty { title }
        questionId = data.question?.id ?: 0L
        content = data.content
        authorName = data.author?.name.orEmpty()
        authorId = data.author?.id.orEmpty()
        authorUrlToken = data.author?.urlToken.orEmpty()
        authorAvatarUrl = data.author?.avatarUrl.orEmpty()
        authorBio = data.author?.headline.orEmpty()
        authorBadge = data.author?.badgeV2?.title?.takeIf { it.isNotBlank() }
        voteUpCount = data.voteupCount
        commentCount = data.commentCount
        // A missing relationship counts as voting 0.
        voteUpState = VoteUpState.fromVoting(data.relationship?.voting ?: 0)
        // Answers carry created_time and articles created (see the include lists); a positive
        // createdTime wins, otherwise created is used, which is 0 when neither field came.
        createdTime = data.createdTime.takeIf { it > 0 } ?: data.created
        updatedTime = data.updatedTime.takeIf { it > 0 } ?: data.updated
    }

    /**
     * Delegates to loadArticleCollections, which rewrites collections and collectionOrder.
     */
    suspend fun loadCollections(environment: ZhihuApiEnvironment) = loadArticleCollections(this, environment)

    /**
     * Sends the vote and takes the count and state the site returns; the state is kept as it was
     * when the site refuses.
     */
    suspend fun vote(environment: ZhihuApiEnvironment, state: VoteUpState) {
        val path = when (article.type) {
            ArticleType.Answer -> "answers"
            ArticleType.Article -> "articles"
        }
        try {
            // Signed POST whose JSON body holds only the requested state's apiType.
            val response = environment.postSigned("https://www.zhihu.com/api/v4/$path/${article.id}/voters") {
                contentType(ContentType.Application.Json)
                setBody(buildJsonObject { put("type", state.apiType) }.toString())
            }
            // On a non-success status the local count and state stay unchanged.
            if (!response.status.isSuccess()) {
                userMessages.showShortMessage("投票失败")
                return
            }
            // The count and voting sent back by the site replace the local values, so the screen
            // follows the server.
            val result = ZhihuJson.decodeJson(VoteResult.serializer(), Json.parseToJsonElement(response.bodyAsText()))
            voteUpCount = result.voteupCount
            voteUpState = VoteUpState.fromVoting(result.voting)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            userMessages.showShortMessage("投票失败：${e.message}")
        }
    }

    /**
     * Adds this content to the collection or takes it out, then reloads the collections.
     */
    suspend fun toggleCollection(environment: ZhihuApiEnvironment, collectionId: String, add: Boolean) {
        val type = when (article.type) {
            ArticleType.Answer -> "answer"
            ArticleType.Article -> "article"
        }
        try {
            val response = environment.postSigned("https://api.zhihu.com/collections/contents/$type/${article.id}") {
                setBody(
                    FormDataContent(
                        Parameters.build {
                            // The form field name chooses add or remove; one collection changes
                            // per call.
                            append(if (add) "add_collections" else "remove_collections", collectionId)
                        },
                    ),
                )
            }
            // A failed status only shows a message; the reload below still runs.
            if (!response.status.isSuccess()) userMessages.showShortMessage(if (add) "收藏失败" else "取消收藏失败")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            userMessages.showShortMessage("收藏失败：${e.message}")
        }
        // Reloads even after a failure, so collections reflects the membership the site reports.
        loadCollections(environment)
    }

    /**
     * Streams a summary of the loaded content into aiSummaryText: from the user's own AI endpoint
     * when it is set up for summaries, otherwise the site's built-in summary. A failure shows as
     * aiSummaryError.
     */
    suspend fun requestAiSummary(environment: ZhihuApiEnvironment, customAi: CustomAiConfig) {
        // Cleared first so a new request never appends to an old summary.
        aiSummaryText = ""
        aiSummaryError = null
        isAiSummaryLoading = true
        try {
            // The custom endpoint is used only when it is both enabled for summaries and complete;
            // otherwise the site summary receives the content's public page address.
            val summary = if (customAi.useForSummary && customAi.isComplete) {
                // Prefers the model's own client over the environment's, and sends title and body
                // as built by articleSpeechText.
                streamCustomAiCompletion(
                    httpClient ?: environment.httpClient(),
                    customAi,
                    CUSTOM_AI_SUMMARY_PROMPT,
                    articleSpeechText(title, content),
                )
            } else {
                val url = when (article.type) {
                    ArticleType.Answer -> "https://www.zhihu.com/answer/${article.id}"
                    ArticleType.Article -> "https://zhuanlan.zhihu.com/p/${article.id}"
                }
                environment.streamZhidaSummary(ZhidaSummaryAttachment(value = url, title = title))
            }
            // Chunks are appended in order; a failure midway keeps the text so far and sets
            // aiSummaryError.
            summary.collect(RequestAiSummaryCollector(this))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            aiSummaryError = "AI 总结失败：${e.message}"
        } finally {
            isAiSummaryLoading = false
        }
    }

    /**
     * Guards the single read report for this model.
     */
    private var aigcReadEventSent = false

    /**
     * Reports this read for credit once, when it has been read long and far enough
     * (AigcVoteReadEvidence); a failed report is not retried.
     */
    suspend fun syncAigcReadEventIfEligible(aigcVote: AigcVoteService) {
        // Nothing is reported before content has loaded.
        if (aigcReadEventSent || content.isBlank()) return
        val evidence = AigcVoteReadEvidence(foregroundDurationMs, maxScrollRatio.toDouble(), openedAtEpochSeconds)
        if (!evidence.isEligibleForCredit) return
        // Marked before the call, so repeated or overlapping calls send once and a failed report
        // is never retried.
        aigcReadEventSent = true
        val type = if (article.type == ArticleType.Answer) "answer" else "article"
        try {
            aigcVote.reportReadEvents(listOf(AigcVoteReadEventRequest(type, article.id.toString(), evidence.toFlagEvidence())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            userMessages.showShortMessage("阅读记录上报失败：${e.message}")
        }
    }

    /** Records how far down the reader has scrolled; max is the scroll range. */
    fun updateAigcReadProgress(scrollY: Int, max: Int) {
        // A zero or negative range is skipped, which also avoids dividing by zero.
        if (max <= 0) return
        // Keeps the maximum, clamped to 0..1; e.g. scrollY 600 of max 1200 gives 0.5, and
        // scrolling back to 300 leaves it at 0.5.
        maxScrollRatio = maxOf(maxScrollRatio, (scrollY.toFloat() / max).coerceIn(0f, 1f))
    }

    /**
     * Shared shape of answer and article responses; every field has a default, so missing keys
     * decode to empty, zero or null.
     */
    @Serializable
    private data class ContentData(
        val id: Long = 0,
        val title: String = "",
        val content: String = "",
        val question: QuestionData? = null,
        val author: AuthorData? = null,
        val voteupCount: Int = 0,
        val commentCount: Int = 0,
        val createdTime: Long = 0,
        val updatedTime: Long = 0,
        val created: Long = 0,
        val updated: Long = 0,
        val relationship: RelationshipData? = null,
    )

    @Serializable
    private data class QuestionData(val id: Long, val title: String = "")

    /**
     * urlToken and avatarUrl may be null; show turns null into an empty string.
     */
    @Serializable
    private data class AuthorData(
        val id: String = "",
        val name: String = "",
        val urlToken: String? = null,
        val avatarUrl: String? = null,
        val headline: String = "",
        val badgeV2: BadgeData? = null,
    )

    @Serializable
    private data class BadgeData(val title: String = "")

    @Serializable
    private data class RelationshipData(val voting: Int = 0)

    /**
     * Body of the vote response, read for the new count and state.
     */
    @Serializable
    private data class VoteResult(val voteupCount: Int = 0, val voting: Int = 0)

    private companion object {
        /**
         * Answers request created_time/updated_time and articles request created/updated, which is
         * why show reads both pairs.
         */
        const val ANSWER_INCLUDE = "content,voteup_count,comment_count,created_time,updated_time,relationship.voting,author.badge_v2"
        const val ARTICLE_INCLUDE = "content,voteup_count,comment_count,created,updated,relationship.voting,author.badge_v2"
    }
}
