/*
 * Serializable record pairing a creation time, kept as raw text, with a Feed.Target content.
 */
package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.data.Feed
import kotlinx.serialization.Serializable

@Serializable
class CollectionItem(
    val created: String,
    val content: Feed.Target,
)
