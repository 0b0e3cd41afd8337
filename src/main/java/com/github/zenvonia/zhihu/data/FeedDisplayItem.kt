package com.github.zenvonia.zhihu.data

import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.viewmodel.feed.Feed
import com.github.zenvonia.zhihu.viewmodel.local.LocalContentIdentity
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * One card as the feed shows it. contentType/contentId name the content ("answer", "article",
 * "question", "pin"); feed is the decoded card it came from, null for local recommendations.
 */
@Serializable
data class FeedDisplayItem(
    val title: String,
    val summary: String = "",
    val details: String = "",
    val contentType: String,
    val contentId: String,
    val questionId: Long? = null,
    val authorId: String? = null,
    val authorName: String? = null,
    val questionAuthorId: String? = null,
    val questionAuthorName: String? = null,
    val localReason: String? = null,
    val feed: Feed? = null,
) {
    /**
     * "type:id", the same key as NotInterestedContent.contentKey and the remote-history keys.
     */
    val stableKey: String
        get() = "$contentType:$contentId"

    val navDestination: NavDestination?
        get() = LocalContentIdentity(contentType, contentId).toNavDestination(title)
}

/**
 * Article has a property named "type", so destinations are stored with another class
 * discriminator than the default one.
 */
private val destinationJson = Json { classDiscriminator = "destination" }

fun encodeNavDestination(destination: NavDestination): String =
    destinationJson.encodeToString(NavDestination.serializer(), destination)

fun decodeNavDestination(json: String): NavDestination =
    destinationJson.decodeFromString(NavDestination.serializer(), json)
