/*
 * Serializable request that pairs a model name with chat messages, streaming by default.
 */
package com.github.zenvonia.zhihu.ai

import kotlinx.serialization.Serializable

@Serializable
data class ChatCompletionRequest(
    val model: String,
    val messages: List<ChatMessage>,
    val stream: Boolean = true,
)
