package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.FeedDisplayItem

/**
 * 取 FeedDisplayItem 的稳定 key，用作列表项的 key。
 */
internal val feedStableKey: (FeedDisplayItem) -> String = { it.stableKey }
