/*
 * Serializable header record pairing icon and title strings with an optional action.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * Omitting action when decoding leaves it null.
 */
@Serializable
data class OnlineHistoryHeader(
    val icon: String,
    val title: String,
    val action: OnlineHistoryAction? = null
)
