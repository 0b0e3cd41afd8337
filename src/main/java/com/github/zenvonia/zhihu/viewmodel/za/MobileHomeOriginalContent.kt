/*
 * Serializable wrapper whose optional media info decodes to null when missing.
 */
package com.github.zenvonia.zhihu.viewmodel.za

import kotlinx.serialization.Serializable

@Serializable
data class MobileHomeOriginalContent(
    val mediaInfo: MobileHomeMediaInfo? = null,
)
