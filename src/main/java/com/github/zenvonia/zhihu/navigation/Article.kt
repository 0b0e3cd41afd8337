package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

enum class ArticleType {
    Answer,
    Article,
}

/**
 * An answer or a column article. readingQueueSourceId names the reading queue it was opened from,
 * if any. type is stored as articleType: "type" is the JSON class discriminator of NavDestination.
 */
@Serializable
data class Article(
    val title: String = "",
    @SerialName("articleType")
    val type: ArticleType,
    val id: Long,
    val readingQueueSourceId: String? = null,
) : NavDestination

/**
 * The same destination with its reading-queue source replaced; destinations without one are
 * returned as they are.
 */
fun NavDestination.withReadingQueueSource(sourceId: String?): NavDestination =
    if (this is Article) copy(readingQueueSourceId = sourceId) else this
