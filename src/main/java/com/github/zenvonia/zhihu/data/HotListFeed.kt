/*
 * Holds one decoded hot-list Feed entry together with its optional child items.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name hot_list_feed selects this class in polymorphic Feed decoding; an absent
 * children field decodes as an empty list.
 */
@Serializable
@SerialName("hot_list_feed")
class HotListFeed(
    val id: String,
    val detailText: String,
    val target: Feed.Target,
    val children: List<Children> = emptyList(),
) : Feed {
    @Serializable
    class Children(
        val type: String,
        val thumbnail: String? = null,
    )
}
