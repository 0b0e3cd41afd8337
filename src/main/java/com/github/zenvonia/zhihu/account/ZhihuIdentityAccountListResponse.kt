/*
 * Serializable wrapper for a list of accounts; a missing data field deserializes as an empty list.
 */
package com.github.zenvonia.zhihu.account

import kotlinx.serialization.Serializable

@Serializable
data class ZhihuIdentityAccountListResponse(
    val data: List<ZhihuIdentityAccount> = emptyList(),
)
