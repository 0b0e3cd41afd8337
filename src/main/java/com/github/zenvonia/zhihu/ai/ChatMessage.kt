/*
 * Serializable chat message holding a role string and its text content.
 */
package com.github.zenvonia.zhihu.ai

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val role: String,
    val content: String,
)
