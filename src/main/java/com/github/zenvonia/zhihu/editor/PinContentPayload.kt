package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The pin in a publish request: its HTML, its uploaded pictures and the topics it is about.
 */
@Serializable
data class PinContentPayload(
    val hybrid: PublishHybrid,
    val media: PinContentMedia = PinContentMedia(emptyList()),
    @SerialName("topic_ids") val topicIds: List<Long> = emptyList(),
    val commentsPermission: PublishCommentsPermission = PublishCommentsPermission(),
)
