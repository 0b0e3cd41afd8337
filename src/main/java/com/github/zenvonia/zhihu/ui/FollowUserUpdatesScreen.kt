/*
 * Shows one person's update feed from a FollowFeedViewModel built on a URL from their url token,
 * or from their id when the token is empty. The first load runs with reset only while the list is
 * empty, so a retained view model keeps what it had. Later pages are asked for by a trailing
 * "more" item, and the footer shows at most one of error, empty notice or that trigger, in that
 * order of precedence.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.FollowUserUpdates
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.ui.components.EmptyState
import com.github.zenvonia.zhihu.ui.components.FeedCard
import com.github.zenvonia.zhihu.viewmodel.feed.FollowFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.feed.followUserUpdatesUrl
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment

/**
 * One followed person's updates, newest first; the title opens their page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FollowUserUpdatesScreen(route: FollowUserUpdates) {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    // The factory lambda runs only when no instance exists yet, so the URL is fixed by the route
    // seen first; with urlToken "" the id is passed instead.
    val viewModel: FollowFeedViewModel = viewModel { FollowFeedViewModel(followUserUpdatesUrl(route.urlToken.ifEmpty { route.id })) }

    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition; the empty check
        // stops it from resetting a list already loaded.
        if (viewModel.displayItems.isEmpty()) viewModel.load(environment, reset = true)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    IconButton(onClick = { navigator.onNavigateBack() }) { Icon(AppIcons.ArrowBack, contentDescription = "返回") }
                },
                title = {
                    TextButton(onClick = { navigator.onNavigate(Person(route.id, route.urlToken, route.name)) }) {
                        // With an empty name the title falls back to the url token.
                        Text("${route.name.ifEmpty { route.urlToken }} 的动态", style = MaterialTheme.typography.titleLarge)
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding).testTag("follow_user_updates")) {
            items(viewModel.displayItems, key = feedStableKey) { item ->
                FeedCard(item, onClick = { item.navDestination?.let { navigator.onNavigate(it) } })
            }
            when {
                // Checked first, so while an error is set the "more" item is not composed and no
                // further page is requested automatically.
                viewModel.errorMessage != null -> item(key = "error") {
                    Text(viewModel.errorMessage.orEmpty(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                }
                // Requires isLoading to be false, so the empty notice does not appear during the
                // first load.
                viewModel.displayItems.isEmpty() && !viewModel.isLoading -> item(key = "empty") {
                    EmptyState(AppIcons.Group, "还没有动态", Modifier.fillMaxWidth())
                }
                !viewModel.isEnd -> item(key = "more") {
                    // LazyColumn composes this item only once it scrolls into view; keyed on the
                    // item count, the effect runs then and again after each page arrives while it
                    // stays visible, e.g. at 20 items and then at 40.
                    LaunchedEffect(viewModel.displayItems.size) { viewModel.load(environment, reset = false) }
                }
            }
        }
    }
}

