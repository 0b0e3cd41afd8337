package com.github.zenvonia.zhihu.viewmodel.za

import kotlinx.serialization.Serializable

/**
 * Business fields of a mobile home card; every field may be absent.
 */
@Serializable
data class MobileHomeBusinessExtMap(
    val contentType: String? = null,
    val contentToken: String? = null,
)
