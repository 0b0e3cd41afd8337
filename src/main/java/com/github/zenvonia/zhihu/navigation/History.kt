/*
 * Declares History as a serializable singleton that is both NavDestination and
 * TopLevelDestination.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object History : NavDestination, TopLevelDestination {
    override val name: String get() = "History"
}
