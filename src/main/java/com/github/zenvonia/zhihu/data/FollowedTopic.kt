package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * An item of a person's topic contributions: the topic and how much the person wrote in it.
 */
@Serializable
data class FollowedTopic(
    val topic: DataHolder.Topic,
    val contributionsCount: Int = 0,
)
