package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * The sender or receiver of a private message; every field defaults to "".
 */
@Serializable
data class MobileNotificationAuthor(
    val id: String = "",
    val urlToken: String = "",
    val name: String = "",
    val avatarUrl: String = "",
)
