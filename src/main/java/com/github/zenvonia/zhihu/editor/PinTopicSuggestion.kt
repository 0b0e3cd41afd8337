/*
 * Serializable topic suggestion; discussCount falls back to an empty string when absent during
 * decoding.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PinTopicSuggestion(
    val id: String,
    val name: String,
    val topicId: Long,
    val discussCount: String = "",
)
