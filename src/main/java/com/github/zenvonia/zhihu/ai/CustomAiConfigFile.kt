/*
 * Loads and saves a CustomAiConfig as serialized text through a TextDocumentStore.
 */
package com.github.zenvonia.zhihu.ai

import com.github.zenvonia.zhihu.util.TextDocumentStore
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class CustomAiConfigFile(private val document: TextDocumentStore) {
    /**
     * Missing text and text that fails to decode both fall back to a default config.
     */
    fun load(): CustomAiConfig = document.readText()?.let {
        runCatching { customAiJson.decodeFromString<CustomAiConfig>(it) }.getOrNull()
    } ?: CustomAiConfig()

    fun save(config: CustomAiConfig) {
        document.writeText(customAiJson.encodeToString(config))
    }
}
