/*
 * Serializable hot-search entry with a required query and optional hotShow and label.
 */
package com.github.zenvonia.zhihu.ui

import kotlinx.serialization.Serializable

@Serializable
data class HotSearchItem(
    val query: String,
    val hotShow: String = "",
    val label: String = "",
)
