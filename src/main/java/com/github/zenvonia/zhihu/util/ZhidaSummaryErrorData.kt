/*
 * Serializable error payload with an optional top-level message and nested detail, both defaulting
 * to null.
 */
package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable

@Serializable
data class ZhidaSummaryErrorData(
    val message: String? = null,
    val error: ZhidaSummaryErrorDetail? = null,
)
