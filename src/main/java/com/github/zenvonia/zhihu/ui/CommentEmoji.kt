package com.github.zenvonia.zhihu.ui

/**
 * 评论中的表情匹配项：占位文本与对应的内联键。
 */
data class CommentEmoji(
    val placeholder: String,
    val inlineKey: String,
)
