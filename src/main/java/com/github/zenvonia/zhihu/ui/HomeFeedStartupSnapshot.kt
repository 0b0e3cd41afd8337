package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.ZhihuJson
import kotlinx.serialization.builtins.ListSerializer

/**
 * The home feed's first page as written to the startup cache, so the app opens on it.
 */
internal fun encodeHomeFeedStartupSnapshot(items: List<FeedDisplayItem>): String =
    ZhihuJson.json.encodeToString(ListSerializer(FeedDisplayItem.serializer()), items)

internal fun decodeHomeFeedStartupSnapshot(serialized: String): List<FeedDisplayItem> =
    ZhihuJson.json.decodeFromString(ListSerializer(FeedDisplayItem.serializer()), serialized)
