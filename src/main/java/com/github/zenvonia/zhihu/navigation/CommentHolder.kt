package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

/**
 * A special navigation destination that binds a comment to a specific article
 */
@Serializable
data class CommentHolder(
    val commentId: String,
    val article: NavDestination,
) : NavDestination
