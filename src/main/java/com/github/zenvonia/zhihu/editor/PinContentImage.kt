/*
 * Holds one serializable image entry: pixel height and width, a display URL and an original URL.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Both watermark fields are left out of encoded output while they keep their null default.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class PinContentImage(
    val height: Int,
    val width: Int,
    val url: String,
    val originalUrl: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val watermark: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val watermarkUrl: String? = null,
)
