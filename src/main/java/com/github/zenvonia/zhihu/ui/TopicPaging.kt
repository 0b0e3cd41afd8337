/*
 * Paging state decoded by kotlinx.serialization; absent fields default to isEnd true and a null
 * next.
 */
package com.github.zenvonia.zhihu.ui

import kotlinx.serialization.Serializable

@Serializable
internal data class TopicPaging(
    val isEnd: Boolean = true,
    val next: String? = null,
)
