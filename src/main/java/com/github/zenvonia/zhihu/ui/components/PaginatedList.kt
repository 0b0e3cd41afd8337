package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.github.zenvonia.zhihu.data.FeedDisplayItem

/**
 * [items] in a lazy column; [onLoadMore] runs when the last rows come into view and [isEnd] says
 * there is more.
 */
@Composable
fun PaginatedList(
    items: List<FeedDisplayItem>,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
    listState: LazyListState = rememberLazyListState(),
    isEnd: () -> Boolean,
    itemContent: @Composable (FeedDisplayItem) -> Unit,
) {
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }
    }
    LaunchedEffect(nearEnd, items.size) {
        if (nearEnd && !isEnd()) onLoadMore()
    }
    LazyColumn(modifier, state = listState) {
        items(items, key = { it.stableKey }) { itemContent(it) }
    }
}
