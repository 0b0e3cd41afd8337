/*
 * Serializable reprint setting, stored under the serial name reshipment_settings, defaulting to
 * allowed.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublishReprint(
    @SerialName("reshipment_settings")
    val reshipmentSettings: String = "allowed",
)
