/*
 * Holds click, like and dislike counts, each defaulting to zero.
 */
package com.github.zenvonia.zhihu.viewmodel.local

data class LocalContentStats(
    val clicks: Int = 0,
    val likes: Int = 0,
    val dislikes: Int = 0,
)
