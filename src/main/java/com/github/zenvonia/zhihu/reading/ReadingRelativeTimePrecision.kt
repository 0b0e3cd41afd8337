/*
 * Serializable relative-time granularities, each with its Chinese display label.
 */
package com.github.zenvonia.zhihu.reading

import kotlinx.serialization.Serializable

@Serializable
enum class ReadingRelativeTimePrecision(
    val displayName: String,
) {
    Second("秒"),
    Hour("时"),
    Day("天"),
}
