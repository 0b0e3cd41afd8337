/*
 * Serializable, argument-free singleton NavDestination used as the Login navigation target.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object Login : NavDestination
