/*
 * Renders one reading-queue row for a lazy-list item slot. It looks up the item by index and
 * compares that index with the player state's current index. That comparison picks the highlight
 * color, the title weight and the leading icon. Clicks forward the index and item to the caller's
 * callback.
 */
package com.github.zenvonia.zhihu.reading

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * Captures the item list, a player state value and the click callback, so that one instance can be
 * invoked for each index.
 */
class ReadingQueueItemsContent(
    private val items: List<ReadingQueueItem>,
    private val state: ReadingPlayerState,
    private val onItemClick: (Int, ReadingQueueItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexing throws if the index lies outside the list, so callers must pass only indices
        // within items.
        val item = items[index]
        // Only the row whose index equals currentIndex counts as current; for example,
        // currentIndex 2 highlights the third row.
        val isCurrent = index == state.currentIndex
        ListItem(
            colors =
                ListItemDefaults.colors(
                    containerColor =
                        if (isCurrent) {
                            MaterialTheme.colorScheme.secondaryContainer
                        } else {
                            MaterialTheme.colorScheme.surfaceContainerLow
                        },
                ),
            headlineContent = {
                Text(
                    text = item.displayTitle,
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            supportingContent = {
                Text(
                    text = listOf(item.author, item.contentType.displayName).filter(String::isNotBlank).joinToString(" · "),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            leadingContent = {
                if (isCurrent) {
                    // For the current row, Paused shows a pause icon, and any other status shows
                    // the equalizer icon, labelled as active reading only when isActivelyPlaying
                    // is true.
                    if (state.status == ReadingPlaybackStatus.Paused) {
                        Icon(AppIcons.PauseCircle, contentDescription = "当前已暂停")
                    } else {
                        Icon(AppIcons.GraphicEq, contentDescription = if (state.isActivelyPlaying) "正在朗读" else "当前条目")
                    }
                } else {
                    // Other rows show a one-based position, so index 0 displays 1.
                    Text(text = (index + 1).toString())
                }
            },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .testTag(readingQueueItemTag(index))
                    .clickable(
                        onClick = remember(onItemClick, index, item) { { onItemClick(index, item) } },
                    ),
        )
    }
}
