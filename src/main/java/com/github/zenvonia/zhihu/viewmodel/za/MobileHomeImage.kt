/*
 * Serializable image URL and dimensions, each taking its default when missing from input.
 */
package com.github.zenvonia.zhihu.viewmodel.za

import kotlinx.serialization.Serializable

@Serializable
data class MobileHomeImage(
    val url: String = "",
    val width: Int = 0,
    val height: Int = 0,
)
