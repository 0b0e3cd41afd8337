package com.github.zenvonia.zhihu.reading

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.Question
import kotlinx.serialization.Serializable

/**
 * One entry of a reading queue. text is the speech text when it is already known; a blank text
 * means the content is fetched from the site when the item comes up.
 */
@Serializable
data class ReadingQueueItem(
    val contentType: ReadingContentType,
    val id: Long,
    val title: String,
    val author: String = "",
    val text: String = "",
) {
    /** "type:id", the same form as FeedDisplayItem.stableKey. */
    val key: String
        get() = "${contentType.name.lowercase()}:$id"

    val displayTitle: String
        get() = title.ifBlank { "${contentType.displayName} $id" }

    fun withoutBody(): ReadingQueueItem = if (text.isEmpty()) this else copy(text = "")

    /** Where the reader shows this item; an answer or article keeps the queue it was read from. */
    fun toDestination(sourceId: String?): NavDestination =
        when (contentType) {
            ReadingContentType.Answer -> Article(title, ArticleType.Answer, id, sourceId)
            ReadingContentType.Article -> Article(title, ArticleType.Article, id, sourceId)
            ReadingContentType.Pin -> Pin(id)
            ReadingContentType.Question -> Question(id, title)
        }
}

/** The feed card as a queue item; null for a type the player can't read or a non-numeric id. */
fun FeedDisplayItem.toReadingQueueItem(): ReadingQueueItem? {
    val type =
        when (contentType) {
            "answer" -> ReadingContentType.Answer
            "article" -> ReadingContentType.Article
            "pin" -> ReadingContentType.Pin
            "question" -> ReadingContentType.Question
            else -> return null
        }
    return ReadingQueueItem(type, contentId.toLongOrNull() ?: return null, title, authorName.orEmpty())
}
