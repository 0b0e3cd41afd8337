/*
 * Wraps feed content in a pull-to-refresh box driven by a BaseFeedViewModel. The view model's
 * isRefreshing flag shows the indicator, and pulling calls its refresh.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.BaseFeedViewModel

/** Pulling [content] down refreshes [viewModel]'s feed. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedPullToRefresh(
    viewModel: BaseFeedViewModel,
    context: ZhihuApiEnvironment,
    content: @Composable () -> Unit,
) {
    // The indicator follows viewModel.isRefreshing alone; onRefresh only calls refresh with the
    // given environment.
    PullToRefreshBox(
        isRefreshing = viewModel.isRefreshing,
        onRefresh = { viewModel.refresh(context) },
        modifier = Modifier.fillMaxSize(),
    ) {
        content()
    }
}
