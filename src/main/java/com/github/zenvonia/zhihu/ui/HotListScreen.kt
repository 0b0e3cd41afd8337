/*
 * Shows the hot list from a HotListViewModel: one initial load when its list is empty, then pull
 * to refresh. Each card shows its rank before its title, drawn from a copy of the item, and an
 * error row follows whatever items are loaded. The screen itself calls only load with reset and
 * refresh, never a next-page request.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.ui.components.FeedCard
import com.github.zenvonia.zhihu.viewmodel.feed.HotListViewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment

/**
 * The hot list tab: the site's hot stories in rank order with their heat, pull to refresh; a story
 * opens its question or article.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HotListScreen(innerPadding: PaddingValues) {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    // Created once per owner, so the list survives leaving and re-entering the tab while that
    // owner lives.
    val viewModel: HotListViewModel = viewModel { HotListViewModel() }

    LaunchedEffect(Unit) {
        // Skipped when the retained view model already holds items, e.g. after returning to the
        // tab.
        if (viewModel.displayItems.isEmpty()) viewModel.load(environment, reset = true)
    }

    Box(Modifier.fillMaxSize().padding(innerPadding)) {
        PullToRefreshBox(
            isRefreshing = viewModel.isRefreshing,
            onRefresh = { viewModel.refresh(environment) },
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize().testTag("hot_list")) {
                // Keyed by stableKey; the rank is the display position plus one, so index 0 shows
                // "1. " before the title, and the copy leaves the stored item unchanged.
                itemsIndexed(viewModel.displayItems, key = { _, item -> item.stableKey }) { index, item ->
                    FeedCard(
                        item.copy(title = "${index + 1}. ${item.title}"),
                        modifier = Modifier.testTag("hot_list_" + item.stableKey),
                        repository = "hot_list",
                        onClick = { item.navDestination?.let { navigator.onNavigate(it) } },
                    )
                }
                // Appended after the cards rather than replacing them.
                viewModel.errorMessage?.let { message ->
                    item(key = "error") {
                        Text(
                            message,
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
        }
    }
}
