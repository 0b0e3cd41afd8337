/*
 * Serializable content holding one optional title, null when missing from input.
 */
package com.github.zenvonia.zhihu.viewmodel.za

import kotlinx.serialization.Serializable

@Serializable
data class MobileHomeContent(
    val title: String? = null,
)
