/*
 * Declares a serializable destination that requires an id, with urlToken and name optional.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class FollowUserUpdates(val id: String, val urlToken: String = "", val name: String = "") : NavDestination
