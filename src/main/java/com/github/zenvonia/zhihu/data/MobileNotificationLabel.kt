/*
 * Serializable wrapper around one text string, decoding to empty when absent.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class MobileNotificationLabel(
    val text: String = "",
)
