package com.github.zenvonia.zhihu.viewmodel.feed

import kotlinx.serialization.Serializable

/**
 * One card of the recommendation feed (`/api/v3/feed/topstory/recommend`), decoded after
 * snake→camel conversion. Cards without a target (ads, banners) are skipped by the feed. brief is
 * the card's own JSON summary, sent back when it is marked not interested.
 */
@Serializable
data class Feed(
    val id: String = "",
    val type: String = "",
    val target: FeedTarget? = null,
    val brief: String? = null,
)

/**
 * The answer, article, question or pin a card shows; type is the site's name for it.
 */
@Serializable
data class FeedTarget(
    val id: Long,
    val type: String,
    val title: String? = null,
    val excerpt: String = "",
    val author: FeedAuthor? = null,
    val question: FeedQuestion? = null,
    val voteupCount: Int = 0,
    val commentCount: Int = 0,
    val answerCount: Int = 0,
    val followerCount: Int = 0,
    val topics: List<FeedTopic> = emptyList(),
)

@Serializable
data class FeedAuthor(
    val id: String = "",
    val name: String = "",
    val urlToken: String? = null,
    val avatarUrl: String? = null,
    val followerCount: Int = 0,
)

@Serializable
data class FeedQuestion(
    val id: Long,
    val title: String = "",
    val author: FeedAuthor? = null,
    val answerCount: Int = 0,
    val followerCount: Int = 0,
    val topics: List<FeedTopic> = emptyList(),
)

@Serializable
data class FeedTopic(
    val id: String,
    val name: String = "",
)
