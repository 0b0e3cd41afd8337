/*
 * Serializable response wrapper; a missing data key decodes to a default-constructed
 * PinTopicSuggestionData.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PinTopicSuggestionResponse(val data: PinTopicSuggestionData = PinTopicSuggestionData())
