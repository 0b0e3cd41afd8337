/*
 * Shows locally stored reading history as a feed list with pull-to-refresh and page-turn
 * navigation. A HistoryViewModel built from the injected SettingsStore and HistoryStorage supplies
 * displayItems. Those items feed both the reading-queue source and the list. On first composition
 * the view model is refreshed only when it has no items. Later reloads go through the
 * pull-to-refresh wrapper, which uses the same API environment.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.reading.RegisterReadingQueueSource
import com.github.zenvonia.zhihu.ui.components.FeedCard
import com.github.zenvonia.zhihu.ui.components.PaginatedList
import com.github.zenvonia.zhihu.ui.components.pageTurnViewportWithGuide
import com.github.zenvonia.zhihu.ui.components.rememberPageTurnTarget
import com.github.zenvonia.zhihu.viewmodel.feed.HistoryViewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import org.koin.compose.koinInject

@Composable
fun LegacyLocalHistoryScreen(innerPadding: PaddingValues) {
    val storage: HistoryStorage = koinInject()
    val settingsStore: SettingsStore = koinInject()
    // The viewModel factory runs only when no instance exists for the current owner, so a
    // recomposition keeps the already-loaded items.
    val viewModel: HistoryViewModel =
        viewModel {
            HistoryViewModel(settingsStore, storage)
        }
    // The tag "history:local" is also passed as repository to each FeedCard below.
    RegisterReadingQueueSource("history:local", viewModel.displayItems)
    val context = rememberZhihuApiEnvironment(true)
    val listState = rememberLazyListState()
    val pageTurnTarget = rememberPageTurnTarget(listState, true)

    // Keyed on Unit, so this runs once on entering composition. The empty check keeps a retained
    // view model from reloading.
    LaunchedEffect(Unit) {
        if (viewModel.displayItems.isEmpty()) {
            viewModel.refresh(context)
        }
    }

    FeedPullToRefresh(
        viewModel = viewModel,
        context = context,
    ) {
        PaginatedList(
            items = viewModel.displayItems,
            onLoadMore = {},
            modifier = Modifier.padding(innerPadding).pageTurnViewportWithGuide(pageTurnTarget),
            listState = listState,
            // Local history is fully loaded at once, so there is never another page
            isEnd = { true },
        ) { feedItem ->
            FeedCard(feedItem, repository = "history:local")
        }
    }
}
