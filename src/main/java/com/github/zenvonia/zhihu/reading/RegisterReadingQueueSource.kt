package com.github.zenvonia.zhihu.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import org.koin.compose.koinInject

/**
 * Registers the list shown on screen as the reading queue sourceId, so reading started from one of
 * its items goes on with the items after it. Registered again whenever the list changes.
 */
@Composable
fun RegisterReadingQueueSource(
    sourceId: String,
    items: List<FeedDisplayItem>,
) {
    val registry: ReadingQueueSourceRegistry = koinInject()
    val queue = items.mapNotNull { it.toReadingQueueItem() }
    LaunchedEffect(registry, sourceId, queue) {
        registry.register(sourceId, queue)
    }
}
