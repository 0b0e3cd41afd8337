/*
 * Carries one decoded server-sent event; an absent event becomes null and absent data becomes
 * JsonNull.
 */
package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

@Serializable
internal data class ZhidaSummarySseEnvelope(
    val event: String? = null,
    val data: JsonElement = JsonNull,
)
