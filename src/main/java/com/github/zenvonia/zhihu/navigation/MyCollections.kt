/*
 * Serializable singleton top-level destination whose name is the fixed string MyCollections.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object MyCollections : TopLevelDestination {
    override val name = "MyCollections"
}
