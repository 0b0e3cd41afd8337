/*
 * Serializable custom AI settings; every field defaults to empty or false.
 */
package com.github.zenvonia.zhihu.ai

import kotlinx.serialization.Serializable

@Serializable
data class CustomAiConfig(
    val endpoint: String = "",
    val apiKey: String = "",
    val model: String = "",
    val useForSummary: Boolean = false,
) {
    /**
     * apiKey may be blank and the config still counts as complete.
     */
    val isComplete: Boolean
        get() = endpoint.isNotBlank() && model.isNotBlank()
}
