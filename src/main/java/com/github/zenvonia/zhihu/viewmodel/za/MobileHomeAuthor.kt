package com.github.zenvonia.zhihu.viewmodel.za

import kotlinx.serialization.Serializable

/**
 * The author named in a mobile home card's passthrough info; absent fields decode as null.
 */
@Serializable
data class MobileHomeAuthor(
    val id: String? = null,
    val name: String? = null,
    val urlToken: String? = null,
)
