package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Items of the site's lists, decoded after snake→camel key conversion. Ids are strings; numeric
 * ids decode into them because ZhihuJson is lenient.
 */
sealed interface DataHolder {
    @Serializable
    data class People(
        val id: String,
        val urlToken: String? = null,
        val name: String = "",
        val avatarUrl: String? = null,
        val headline: String = "",
        val gender: Int = -1,
        val answerCount: Int = 0,
        val articlesCount: Int = 0,
        val followerCount: Int = 0,
        val isFollowing: Boolean = false,
        val isFollowed: Boolean = false,
    ) : DataHolder

    /**
     * A voter or other short person reference.
     */
    @Serializable
    data class Author(
        val id: String,
        val urlToken: String? = null,
        val name: String = "",
        val avatarUrl: String? = null,
        val headline: String = "",
    ) : DataHolder

    @Serializable
    data class Column(
        val id: String,
        val title: String = "",
        val intro: String = "",
        val imageUrl: String? = null,
        val articlesCount: Int = 0,
        val followers: Int = 0,
        val author: People? = null,
    ) : DataHolder

    @Serializable
    data class Collection(
        val id: String,
        val title: String = "",
        val description: String = "",
        val answerCount: Int = 0,
        val followerCount: Int = 0,
        val updatedTime: Long = 0,
        val creator: People? = null,
    ) : DataHolder

    @Serializable
    data class Question(
        val id: String,
        val title: String = "",
        val detail: String = "",
        val created: Long = 0,
        val answerCount: Int = 0,
        val followerCount: Int = 0,
        val visitCount: Int = 0,
        val commentCount: Int = 0,
        val voteupCount: Int = 0,
        val author: People? = null,
        val topics: List<Topic> = emptyList(),
    ) : DataHolder

    @Serializable
    data class Topic(
        val id: String,
        val name: String = "",
        val avatarUrl: String? = null,
        val excerpt: String = "",
    ) : DataHolder

    /**
     * content holds the pin's blocks (text, images, links) as sent.
     */
    @Serializable
    data class Pin(
        val id: String,
        val author: People? = null,
        val content: List<JsonElement> = emptyList(),
        val likeCount: Int = 0,
        val commentCount: Int = 0,
        val created: Long = 0,
        val updated: Long = 0,
        val bottomPoll: BottomPoll? = null,
    ) : DataHolder {
        @Serializable
        data class BottomPoll(
            val voting: Poll? = null,
        )

        /**
         * endAt is in epoch seconds; a negative value means the poll never ends.
         */
        @Serializable
        data class Poll(
            val id: String,
            val title: String = "",
            val options: List<Option> = emptyList(),
            val isVoted: Boolean = false,
            val isReviewing: Boolean = false,
            val votingCount: Int = 0,
            val memberCount: Int = 0,
            val maxSelections: Int = 1,
            val endAt: Long = -1,
        )

        @Serializable
        data class Option(
            val id: String,
            val title: String = "",
            val votingCount: Int = 0,
            val isVoted: Boolean = false,
        )
    }

    /**
     * A comment on an answer or article. content is the site's HTML (emoji as "[name]" text,
     * images as links); childComments holds the first replies, childCommentCount all of them.
     */
    @Serializable
    data class Comment(
        val id: String,
        val content: String = "",
        val createdTime: Long = 0,
        val likeCount: Int = 0,
        val author: Author? = null,
        val replyToAuthor: Author? = null,
        val canDelete: Boolean = false,
        val childCommentCount: Int = 0,
        val childComments: List<Comment> = emptyList(),
    ) : DataHolder
}
