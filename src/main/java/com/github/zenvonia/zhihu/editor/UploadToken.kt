/*
 * Serializable holder of three access strings (id, key, token), mapped by kotlinx.serialization.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
internal data class UploadToken(
    val accessId: String,
    val accessKey: String,
    val accessToken: String,
)
