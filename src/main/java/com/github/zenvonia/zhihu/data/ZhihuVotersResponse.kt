/*
 * One page of voting authors plus paging; missing data decodes as empty.
 */
package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

@Serializable
data class ZhihuVotersResponse(
    val paging: ZhihuPaging,
    val data: List<DataHolder.Author> = emptyList(),
)
