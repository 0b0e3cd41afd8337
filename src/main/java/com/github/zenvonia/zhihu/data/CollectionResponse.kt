package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * The signed-in user's collections as listed for one answer or article; isFavorited tells whether
 * that content is in the collection.
 */
@Serializable
data class CollectionResponse(
    val data: List<Item> = emptyList(),
) {
    @Serializable
    data class Item(
        val id: String,
        val title: String = "",
        val description: String = "",
        val isPublic: Boolean = false,
        val isFavorited: Boolean = false,
        val itemCount: Int = 0,
    )
}
