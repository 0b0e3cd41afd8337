package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * The "paging" object of a list page (keys after snake→camel conversion); next is the absolute
 * URL of the following page.
 */
@Serializable
data class ZhihuPaging(
    val isEnd: Boolean = true,
    val next: String? = null,
)
