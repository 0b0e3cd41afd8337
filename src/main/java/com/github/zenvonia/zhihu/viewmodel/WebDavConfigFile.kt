/*
 * Persists WebDavConfig as text encoded by webDavJson in a TextDocumentStore, with load and save
 * as the only entry points.
 */
package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.util.TextDocumentStore

internal class WebDavConfigFile(
    private val document: TextDocumentStore,
) {
    /**
     * Absent text or a failed decode yields the all-empty default instead of an exception.
     */
    fun load(): WebDavConfig = document.readText()
        ?.let { text ->
            runCatching {
                webDavJson.decodeFromString(WebDavConfig.serializer(), text)
            }.getOrNull()
        }
        ?: WebDavConfig()

    fun save(config: WebDavConfig) {
        document.writeText(
            webDavJson.encodeToString(WebDavConfig.serializer(), config),
        )
    }
}
