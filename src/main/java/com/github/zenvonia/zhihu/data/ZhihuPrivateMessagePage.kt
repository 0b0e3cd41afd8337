/*
 * Serializable page of private messages: data defaults to empty, paging is required.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class ZhihuPrivateMessagePage(
    val data: List<ZhihuPrivateMessage> = emptyList(),
    val paging: ZhihuPaging
)
