/*
 * Serializable pair of an image id and an integer state, mapped by kotlinx.serialization.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
internal data class UploadFile(
    val imageId: String,
    val state: Int,
)
