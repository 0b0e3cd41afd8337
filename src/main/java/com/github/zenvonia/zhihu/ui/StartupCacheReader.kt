/*
 * Loads the saved home feed snapshot from disk at startup, decoding its text with
 * decodeHomeFeedStartupSnapshot.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.readString

internal suspend fun readStartupCache(startupCacheFile: Path): List<FeedDisplayItem> {
    // A missing file or any read or decode failure yields an empty list, which the caller treats
    // as no cache.
    return runCatching {
        if (!SystemFileSystem.exists(startupCacheFile)) {
            emptyList()
        } else {
            SystemFileSystem.source(startupCacheFile).buffered().use { source ->
                val serialized = source.readString()
                decodeHomeFeedStartupSnapshot(serialized)
            }
        }
    }.getOrDefault(emptyList())
}
