package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.NavDestination

/**
 * A comment as a row shows it; clickTarget is the thread its replies open in (a
 * [com.github.zenvonia.zhihu.navigation.CommentHolder]), null for a comment that is itself a reply.
 */
data class CommentItem(
    val item: DataHolder.Comment,
    val clickTarget: NavDestination?,
)
