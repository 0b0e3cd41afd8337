/*
 * Declares a serializable singleton destination that holds no data of its own.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object EmptyDetail : NavDestination
