package com.github.zenvonia.zhihu.account

import kotlinx.serialization.Serializable

/**
 * One identity (main account or sub-account) of the signed-in person.
 */
@Serializable
data class ZhihuIdentityAccount(
    val id: String,
    val name: String = "",
    val canCreateSubAccount: Boolean = false,
    val subAccountControlStatus: Int = 0,
)
