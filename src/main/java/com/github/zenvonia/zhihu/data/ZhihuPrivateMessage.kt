/*
 * Holds one decoded private message, with every field defaulted so missing JSON keys still decode,
 * and derives a fallback identifier when id is blank.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class ZhihuPrivateMessage(
    val id: String = "",
    val type: String = "",
    val contentType: Int = 0,
    val content: String = "",
    val createdTime: Long = 0L,
    val sender: MobileNotificationAuthor? = null,
    val receiver: MobileNotificationAuthor? = null,
    val plugin: ZhihuPrivateMessagePlugin? = null,
) {
    /**
     * A blank id yields createdTime, sender id and receiver id joined by dashes; absent parties
     * print as null, e.g. "0-null-null".
     */
    val stableId: String
        get() = id.ifBlank { "${createdTime}-${sender?.id}-${receiver?.id}" }
}
