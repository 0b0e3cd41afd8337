/*
 * Declares HotList as a serializable singleton top-level destination named "HotList".
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object HotList : TopLevelDestination {
    override val name: String get() = "HotList"
}
