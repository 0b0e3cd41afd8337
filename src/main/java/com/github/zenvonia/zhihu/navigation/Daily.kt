/*
 * Declares Daily as a serializable singleton top-level destination named "Daily".
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object Daily : TopLevelDestination {
    override val name: String
        get() = "Daily"
}
