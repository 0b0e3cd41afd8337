/*
 * Serializable title and content strings; both fields are required, having no defaults.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PinTopicSuggestionRequest(
    val title: String,
    val content: String,
)
