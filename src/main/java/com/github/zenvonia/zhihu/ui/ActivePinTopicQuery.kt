/*
 * Holds a query string and its start to end-exclusive index range.
 */
package com.github.zenvonia.zhihu.ui

data class ActivePinTopicQuery(
    val start: Int,
    val endExclusive: Int,
    val query: String,
)
