/*
 * Holds extra notification details; each field falls back to its default when absent.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class MobileNotificationAdditionalInfo(
    val id: Int = 0,
    val text: String = "",
    val icon: String = ""
)
