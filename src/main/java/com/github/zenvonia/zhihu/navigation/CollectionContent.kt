/*
 * Serializable navigation destination that carries only the id of one collection.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class CollectionContent(val collectionId: String) : NavDestination
