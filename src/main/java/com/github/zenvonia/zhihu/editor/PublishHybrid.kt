/*
 * Wraps one HTML string as a payload kotlinx.serialization can encode.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PublishHybrid(
    val html: String
)
