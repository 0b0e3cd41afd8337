/*
 * Serializable request body: an action, defaulting to pin, plus its payload.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PublishPinRequest(
    val action: String = "pin",
    val data: PinContentPayload,
)
