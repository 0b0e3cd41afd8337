/*
 * Serializable switch holding the draft type, serialized as draft_type, defaulting to normal.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublishSwitch(
    @SerialName("draft_type")
    val draftType: String = "normal",
)
