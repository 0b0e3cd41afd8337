/*
 * Avatar URL and name decoded by kotlinx.serialization; absent fields become empty strings, never
 * null.
 */
package com.github.zenvonia.zhihu.ui

import kotlinx.serialization.Serializable

@Serializable
data class TopicPinAuthor(
    val avatarUrl: String = "",
    val name: String = "",
)
