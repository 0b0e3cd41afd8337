/*
 * Declares Follow as a serializable singleton top-level destination named "Follow".
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object Follow : TopLevelDestination {
    override val name: String get() = "Follow"
}
