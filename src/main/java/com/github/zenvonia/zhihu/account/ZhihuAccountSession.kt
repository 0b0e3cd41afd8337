package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.data.DataHolder
import kotlinx.serialization.Serializable

/**
 * The cookies of one signed-in account and the profile last read with them. An empty session
 * means no one is signed in.
 */
@Serializable
data class ZhihuAccountSession(
    val cookies: Map<String, String> = emptyMap(),
    val id: String = "",
    val urlToken: String? = null,
    val username: String = "",
    val avatarUrl: String? = null,
) {
    fun withProfile(profile: DataHolder.People): ZhihuAccountSession =
        copy(id = profile.id, urlToken = profile.urlToken, username = profile.name, avatarUrl = profile.avatarUrl)
}
