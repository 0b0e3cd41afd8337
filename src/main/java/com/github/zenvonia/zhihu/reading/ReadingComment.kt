/*
 * Serializable pair of a comment's author and its text.
 */
package com.github.zenvonia.zhihu.reading

import kotlinx.serialization.Serializable

@Serializable
data class ReadingComment(
    val author: String,
    val body: String
)
