package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * An item of a person's followed questions; the list sends the question itself.
 */
@Serializable
data class FollowedQuestion(
    val id: String,
    val title: String = "",
    val created: Long = 0,
    val answerCount: Int = 0,
    val followerCount: Int = 0,
)
