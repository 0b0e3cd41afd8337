/*
 * Serializable pair of URL strings; either absent field decodes as empty.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class MobileNotificationImage(
    val url: String = "",
    val nightUrl: String = "",
)
