/*
 * Pairs a required event name with its JSON data, which defaults to JsonNull when absent.
 */
package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

@Serializable
data class ZhidaSummarySsePayload(
    val event: String,
    val data: JsonElement = JsonNull,
)
