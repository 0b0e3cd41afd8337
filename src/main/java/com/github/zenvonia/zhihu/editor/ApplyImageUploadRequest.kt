/*
 * Serializable request carrying an image hash, sent as image_hash, and its source string.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ApplyImageUploadRequest(
    @SerialName("image_hash") val imageHash: String,
    val source: String,
)
