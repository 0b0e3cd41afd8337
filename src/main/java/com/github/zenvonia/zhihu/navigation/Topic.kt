/*
 * Serializable navigation destination where only the id is required; name and section are
 * optional.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class Topic(
    val id: String,
    val name: String = "",
    val section: String = "",
) : NavDestination
