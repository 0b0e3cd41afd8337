package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * An item of the site's feeds, told apart by its "type" key; subtypes such as HotListFeed declare
 * their serial names.
 */
@Serializable
sealed interface Feed {
    /**
     * What a feed item or collection item points at, told apart by its "type" key.
     */
    @Serializable
    sealed interface Target
}
