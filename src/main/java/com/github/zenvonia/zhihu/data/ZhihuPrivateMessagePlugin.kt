/*
 * Serializable holder of three strings; any field absent from input decodes as empty.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class ZhihuPrivateMessagePlugin(
    val pluginType: String = "",
    val pluginContent: String = "",
    val excerpt: String = ""
)
