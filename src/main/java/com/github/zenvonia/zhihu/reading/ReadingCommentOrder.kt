/*
 * Comment sort orders, each pairing a Chinese display label with its API value.
 */
package com.github.zenvonia.zhihu.reading

import kotlinx.serialization.Serializable

@Serializable
enum class ReadingCommentOrder(val displayName: String, val apiValue: String) {
    Score("按热度", "score"),
    Time("按时间", "ts")
}
