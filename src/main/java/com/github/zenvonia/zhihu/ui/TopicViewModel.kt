/*
 * Holds a topic's detail fields and its paged feed as Compose state that screens read directly.
 * loadDetail and setFollowing update the header fields. loadMore appends pages by following the
 * paging cursor in nextUrl, and refresh resets that cursor and the list before reading again. Feed
 * targets become FeedDisplayItem cards, and only answers and pins are kept.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.deleteSigned
import com.github.zenvonia.zhihu.viewmodel.postSigned
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * A topic page: the topic (name, introduction, counts, whether the viewer follows it) and its feed
 * of answers and pins, a page at a time.
 */
class TopicViewModel(val topicId: String) : ViewModel() {
    /**
     * Left publicly settable so the screen can show the route's name before loadDetail runs.
     */
    var name by mutableStateOf("")
    var introduction by mutableStateOf("")
        private set
    var followerCount by mutableStateOf(0)
        private set
    var questionCount by mutableStateOf(0)
        private set
    var isFollowing by mutableStateOf(false)
        private set
    val feed = mutableStateListOf<FeedDisplayItem>()
    var isLoading by mutableStateOf(false)
        private set
    var isEnd by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    /**
     * Cursor for the next page. Null means the first page, read from the topic's timeline URL.
     */
    private var nextUrl: String? = null

    private val topicUrl get() = "https://www.zhihu.com/api/v4/topics/$topicId"

    /**
     * Reads the topic itself; throws when the site did not answer.
     */
    suspend fun loadDetail(environment: ZhihuApiEnvironment) {
        // A null response becomes an exception, so callers must catch it. The fields below are
        // written only after a response arrives.
        val json = environment.fetchJson(topicUrl, "https://www.zhihu.com/topic/$topicId")
            ?: throw IllegalStateException("无法加载话题")
        // The name is kept when the response lacks one. The introduction falls back to the excerpt
        // and then to empty, and the counts and follow flag default to 0 and false.
        json.string("name")?.let { name = it }
        introduction = json.string("introduction") ?: json.string("excerpt").orEmpty()
        followerCount = json["followers_count"]?.jsonPrimitive?.intOrNull ?: 0
        questionCount = json["questions_count"]?.jsonPrimitive?.intOrNull ?: 0
        isFollowing = json["is_following"]?.jsonPrimitive?.booleanOrNull ?: false
    }

    /**
     * Follows or unfollows the topic; a failure comes back in the result.
     */
    suspend fun setFollowing(environment: ZhihuApiEnvironment, following: Boolean): Result<Unit> = runCatching {
        val url = "$topicUrl/followers"
        // Follow is a POST and unfollow a DELETE on the same URL. A non-success status throws
        // inside runCatching and comes back as a failed Result, with no field changed.
        val response = if (following) environment.postSigned(url) else environment.deleteSigned(url)
        check(response.status.isSuccess()) { "HTTP ${response.status.value}" }
        // Counts only real changes: starting from 120 followers, following a topic already
        // followed leaves 120, while unfollowing it gives 119.
        if (following != isFollowing) {
            followerCount += if (following) 1 else -1
        }
        isFollowing = following
    }

    /**
     * Reads the next page of the feed; does nothing while loading or after the end.
     */
    suspend fun loadMore(environment: ZhihuApiEnvironment) {
        if (isLoading || isEnd) return
        // Set before the request so overlapping calls return at the guard. It is cleared in
        // finally, even on the early return or a thrown error.
        isLoading = true
        try {
            val page = environment.fetchJson(nextUrl ?: "$topicUrl/feeds/timeline_activity", "https://www.zhihu.com/topic/$topicId")
            // On a failed read nextUrl is left unchanged, so a later call retries the same page.
            if (page == null) {
                errorMessage = "加载失败"
                return
            }
            errorMessage = null
            // Appends to the existing list. Entries that are not objects, lack a target, or are
            // neither answers nor pins are skipped.
            page["data"]?.jsonArray.orEmpty().mapNotNullTo(feed) { item ->
                (item as? JsonObject)?.get("target")?.jsonObject?.let(::toDisplayItem)
            }
            val paging = page["paging"]?.let { ZhihuJson.decodeJson(TopicPaging.serializer(), it) } ?: TopicPaging()
            nextUrl = paging.next
            // The end is reached when paging says so or gives no next URL.
            isEnd = paging.isEnd || paging.next.isNullOrEmpty()
        } finally {
            isLoading = false
        }
    }

    /**
     * Drops the loaded feed and reads its first page again.
     */
    suspend fun refresh(environment: ZhihuApiEnvironment) {
        // Clearing the cursor and the end flag before loadMore makes it read the first page again.
        feed.clear()
        nextUrl = null
        isEnd = false
        loadMore(environment)
    }

    /** An answer or a pin as a feed card; null for other kinds. */
    private fun toDisplayItem(target: JsonObject): FeedDisplayItem? {
        // string() yields a primitive's content, so a numeric id such as 123 becomes "123". A
        // missing or null id drops the entry.
        val id = target.string("id") ?: return null
        return when (target.string("type")) {
            "answer" -> {
                val question = target["question"]?.jsonObject
                val author = target["author"]?.jsonObject
                FeedDisplayItem(
                    title = question?.string("title").orEmpty(),
                    summary = target.string("excerpt").orEmpty(),
                    details = "${target["voteup_count"]?.jsonPrimitive?.intOrNull ?: 0} 赞同",
                    contentType = "answer",
                    contentId = id,
                    questionId = question?.get("id")?.jsonPrimitive?.longOrNull,
                    authorId = author?.string("id"),
                    authorName = author?.string("name"),
                )
            }
            "pin" -> {
                val author = target["author"]?.let { ZhihuJson.decodeJson(TopicPinAuthor.serializer(), it) } ?: TopicPinAuthor()
                // Only text blocks are kept, joined by line breaks: text "a", then an image, then
                // text "b" give "a" and "b" on two lines.
                val text = target["content"]?.jsonArray.orEmpty()
                    .mapNotNull { (it as? JsonObject)?.takeIf { block -> block.string("type") == "text" }?.string("content") }
                    .joinToString("\n")
                FeedDisplayItem(
                    title = "${author.name} 的想法",
                    summary = text,
                    details = "${target["like_count"]?.jsonPrimitive?.intOrNull ?: 0} 赞",
                    contentType = "pin",
                    contentId = id,
                    authorId = target["author"]?.jsonObject?.string("id"),
                    authorName = author.name,
                )
            }
            else -> null
        }
    }
}

/**
 * Returns null instead of throwing when the value is an object, an array or JSON null.
 */
private fun JsonObject.string(key: String): String? = (get(key) as? JsonPrimitive)?.contentOrNull
