/*
 * Serializable wrapper holding one text string, the payload of OnlineHistoryMatrixItem.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class OnlineHistoryMatrixData(
    val text: String,
)
