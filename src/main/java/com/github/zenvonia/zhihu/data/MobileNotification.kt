package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * One entry of a notification timeline: who ([actors]) did what ([action]) to [target], with an
 * excerpt (a reply's text) where there is one. The target's link opens the content it names.
 */
@Serializable
data class MobileNotification(
    val id: String = "",
    val isRead: Boolean = false,
    val createdTime: Long = 0L,
    val actors: List<NotificationLink> = emptyList(),
    val action: String = "",
    val target: NotificationLink? = null,
    val excerpt: String = "",
)
