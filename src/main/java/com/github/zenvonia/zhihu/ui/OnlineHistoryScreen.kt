/*
 * Shows the account's online reading history as feed cards under a top bar, using an authenticated
 * API environment and an OnlineHistoryViewModel from the viewModel store. The first page is
 * requested when the screen enters composition. Later pages are requested through PaginatedList's
 * load-more callback on a remembered coroutine scope. Any error message from the model appears
 * above the list.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.ui.components.FeedCard
import com.github.zenvonia.zhihu.ui.components.PaginatedList
import com.github.zenvonia.zhihu.viewmodel.feed.OnlineHistoryViewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch

/** The OnlineHistory tab: what the account read on the site, paged as the list scrolls. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnlineHistoryScreen(innerPadding: PaddingValues) {
    val environment = rememberZhihuApiEnvironment(true)
    val viewModel: OnlineHistoryViewModel = viewModel { OnlineHistoryViewModel() }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        // The emptiness check stops a model that already holds items, such as one kept after
        // leaving the tab, from loading its first page again and appending it twice.
        if (viewModel.allData.isEmpty()) viewModel.loadMore(environment)
    }
    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        TopAppBar(title = { Text("在线历史") })
        viewModel.errorMessage?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
        // isEnd is passed as a lambda, so the list reads the model's current value each time it
        // checks.
        PaginatedList(
            items = viewModel.allData,
            onLoadMore = { scope.launch { viewModel.loadMore(environment) } },
            modifier = Modifier.testTag("online_history"),
            isEnd = { viewModel.isEnd },
        ) { item ->
            FeedCard(item, repository = "history:online")
        }
    }
}
