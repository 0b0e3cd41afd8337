/*
 * Top-level vals hold fixed composable lambdas for the topic screen: back and share icons, a feed
 * row renderer and a one-line caption for the post-idea button. Each lambda is created once, and
 * the same instance is shared by all call sites.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.ui.components.FeedCard

internal val topicBackIcon: @Composable () -> Unit = {
    Icon(AppIcons.ArrowBack, contentDescription = "返回")
}

internal val topicShareIcon: @Composable () -> Unit = {
    Icon(AppIcons.Share, contentDescription = "分享")
}

/**
 * Renders one feed entry inside a lazy list item. Its test tag is the prefix plus the item's
 * stableKey, so a key of "a1" gives "topic_feed_a1". Tags stay distinct only while the keys are
 * distinct.
 */
internal val topicFeedItem: @Composable LazyItemScope.(FeedDisplayItem) -> Unit = { item: FeedDisplayItem ->
    FeedCard(item, modifier = Modifier.testTag("topic_feed_" + item.stableKey))
}

internal val ideaButtonText: @Composable RowScope.() -> Unit = {
    Text("发想法", maxLines = 1)
}
