/*
 * Serializable top-level destination whose name override returns a fixed string.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object OnlineHistory : TopLevelDestination {
    override val name: String
        get() = "OnlineHistory"
}
