package com.github.zenvonia.zhihu.reading

import kotlinx.serialization.Serializable

/**
 * A part of an item that can be read out; a custom template names it as {title}, {author} or
 * {body}.
 */
@Serializable
enum class ReadingTemplateField(val displayName: String) {
    Title("标题"),
    Author("作者"),
    Body("正文"),
}
