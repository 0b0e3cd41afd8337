/*
 * Kinds of readable content, each with a Chinese display label.
 */
package com.github.zenvonia.zhihu.reading

import kotlinx.serialization.Serializable

@Serializable
enum class ReadingContentType(val displayName: String) {
    Answer("回答"),
    Article("文章"),
    Pin("想法"),
    Question("问题")
}
