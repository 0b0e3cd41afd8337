/*
 * Serializable id and unread count; absent fields decode as empty and zero.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class MobileNotificationHeadEntry(
    val id: String = "",
    val unreadCount: Int = 0,
)
