/*
 * Pairs a liked flag with a like count as one value.
 */
package com.github.zenvonia.zhihu.ui

data class PinLikeResult(
    val isLiked: Boolean,
    val likeCount: Int,
)
