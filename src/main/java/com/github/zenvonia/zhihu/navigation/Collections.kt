/*
 * Serializable navigation destination that holds a single user token string.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class Collections(
    val userToken: String,
) : NavDestination
