/*
 * Holds blocklist entry counts per category; questionAuthorCount defaults to zero.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

data class BlocklistStats(
    val keywordCount: Int,
    val userCount: Int,
    val topicCount: Int,
    val questionAuthorCount: Int = 0,
)
