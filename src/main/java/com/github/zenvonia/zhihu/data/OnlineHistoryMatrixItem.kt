/*
 * Serializable record pairing a type string with an OnlineHistoryMatrixData text payload.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class OnlineHistoryMatrixItem(
    val type: String,
    val data: OnlineHistoryMatrixData,
)
