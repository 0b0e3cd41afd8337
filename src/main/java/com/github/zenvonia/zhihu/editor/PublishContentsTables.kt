/*
 * Carries one table_of_contents_enabled flag, which has no default, so decoding fails when the key
 * is absent.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublishContentsTables(
    @SerialName("table_of_contents_enabled")
    val tableOfContentsEnabled: Boolean,
)
