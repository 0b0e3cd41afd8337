/*
 * Serializable sticker payload, where an absent stickers field decodes to an empty list.
 */
package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable

@Serializable
internal data class EmojiData(
    val stickers: List<StickerItem> = emptyList(),
)
