/*
 * Serializable navigation destination for a column id, whose title is empty when not given.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data class Column(val id: String, val title: String = "") : NavDestination
