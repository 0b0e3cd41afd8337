package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One read-history card's content: its header, the matrix lines under it, and extra, which names
 * the content (contentType, contentToken).
 */
@Serializable
data class OnlineHistoryData(
    val header: OnlineHistoryHeader,
    val matrix: List<OnlineHistoryMatrixItem> = emptyList(),
    val extra: JsonObject = JsonObject(emptyMap()),
)
