/*
 * Serializable nested error detail carrying only an optional message that defaults to null.
 */
package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable

@Serializable
data class ZhidaSummaryErrorDetail(
    val message: String? = null,
)
