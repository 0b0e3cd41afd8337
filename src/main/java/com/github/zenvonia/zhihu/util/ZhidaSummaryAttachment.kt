/*
 * Serializable attachment record whose type falls back to "DOC" when the input omits it.
 */
package com.github.zenvonia.zhihu.util

import kotlinx.serialization.Serializable

@Serializable
data class ZhidaSummaryAttachment(
    val type: String = "DOC",
    val value: String,
    val title: String,
)
