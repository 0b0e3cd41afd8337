/*
 * Serializable record pairing a card type string with its OnlineHistoryData payload.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class OnlineHistoryItem(
    val cardType: String,
    val data: OnlineHistoryData,
)
