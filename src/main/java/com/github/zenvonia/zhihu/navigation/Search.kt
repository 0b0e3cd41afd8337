package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * The search screen; a non-empty query opens it on that query's results.
 */
@Serializable
data class Search(val query: String = "") : NavDestination
