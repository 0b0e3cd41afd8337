/*
 * Serializable wrapper for an emoji response, where a missing data field decodes as null.
 */
package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable

@Serializable
internal data class EmojiApiResponse(
    val data: EmojiData? = null,
)
