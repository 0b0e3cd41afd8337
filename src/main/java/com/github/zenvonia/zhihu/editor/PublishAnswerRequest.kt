/*
 * Serializable request body pairing a PublishAnswerData payload with an action string that
 * defaults to "answer".
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PublishAnswerRequest(
    val action: String = "answer",
    val data: PublishAnswerData
)
