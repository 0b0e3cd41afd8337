/*
 * Pairs an account id with its session in one record that kotlinx.serialization can encode and
 * decode.
 */
package com.github.zenvonia.zhihu.account

import kotlinx.serialization.Serializable

@Serializable
data class ZhihuSavedAccount(
    val id: String,
    val session: ZhihuAccountSession,
)
