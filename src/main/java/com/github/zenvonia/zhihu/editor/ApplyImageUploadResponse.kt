/*
 * Upload reply holding file info; uploadToken decodes as null when absent.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
internal data class ApplyImageUploadResponse(
    val uploadFile: UploadFile,
    val uploadToken: UploadToken? = null,
)
