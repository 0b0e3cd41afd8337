/*
 * Serializable holder for a list of images, empty when the field is absent.
 */
package com.github.zenvonia.zhihu.viewmodel.za

import kotlinx.serialization.Serializable

@Serializable
data class MobileHomeMediaInfo(
    val images: List<MobileHomeImage> = emptyList(),
)
