/*
 * Writes serialized text to the startup cache file, replacing its contents; any failure is caught
 * and dropped silently.
 */
package com.github.zenvonia.zhihu.ui

import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.writeString

internal suspend fun writeStartupCache(startupCacheFile: Path, serialized: String) {
    runCatching {
        SystemFileSystem.sink(startupCacheFile).buffered().use { sink ->
            sink.writeString(serialized)
        }
    }
}
