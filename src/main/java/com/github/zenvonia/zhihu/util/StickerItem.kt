package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable

/**
 * One emoji sticker: the placeholder text that stands for it in a comment, and its picture.
 */
@Serializable
internal data class StickerItem(
    val id: String,
    val title: String = "",
    val placeholder: String = "",
    val staticImageUrl: String? = null,
)
