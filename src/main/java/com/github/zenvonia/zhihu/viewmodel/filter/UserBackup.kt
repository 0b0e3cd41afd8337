/*
 * A serializable user record; urlToken and avatarUrl become empty strings when absent on decode.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import kotlinx.serialization.Serializable

@Serializable
data class UserBackup(
    val userId: String,
    val userName: String,
    val urlToken: String = "",
    val avatarUrl: String = "",
)
