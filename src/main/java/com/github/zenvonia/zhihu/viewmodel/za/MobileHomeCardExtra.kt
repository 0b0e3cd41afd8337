/*
 * Serializable card extras: the business map defaults to an empty instance, and passthrough info
 * may be null.
 */
package com.github.zenvonia.zhihu.viewmodel.za

import kotlinx.serialization.Serializable

@Serializable
data class MobileHomeCardExtra(
    val businessExtMap: MobileHomeBusinessExtMap = MobileHomeBusinessExtMap(),
    val passthroughInfo: MobileHomePassthroughInfo? = null,
)
