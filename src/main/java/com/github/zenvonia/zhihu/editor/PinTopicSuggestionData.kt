/*
 * Serializable wrapper holding PinTopicSuggestion items; a missing list decodes as an empty list.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PinTopicSuggestionData(
    val list: List<PinTopicSuggestion> = emptyList(),
)
