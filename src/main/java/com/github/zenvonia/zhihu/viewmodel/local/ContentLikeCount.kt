package com.github.zenvonia.zhihu.viewmodel.local

/**
 * A row of LocalContentDao.getMostLikedContent.
 */
data class ContentLikeCount(
    val contentId: String,
    val count: Int,
)
