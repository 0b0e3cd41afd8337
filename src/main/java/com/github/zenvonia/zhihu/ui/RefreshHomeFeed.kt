/*
 * Decides how the home feed gets its first content: it may start remote history sync or redirect
 * to login, then either fetches a fresh page or reuses the startup cache minus items already read
 * remotely.
 */
package com.github.zenvonia.zhihu.ui

import androidx.lifecycle.viewModelScope
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.navigation.requestLoginNavigation
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.BaseFeedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.io.files.Path

internal suspend fun refreshHomeFeed(
    account: AccountSettingsAccountState,
    settings: SettingsStore,
    remoteHistory: RemoteHistorySync,
    homeState: HomeScreenState,
    paginationEnvironment: ZhihuApiEnvironment,
    viewModel: BaseFeedViewModel,
    autoRefreshOnStartup: Boolean,
    startupCacheFile: Path,
) {
    // Remote history is needed only when logged in with the required cookie, content filtering is
    // on (default true) and reverseBlock is off.
    val needsRemoteHistory = account.login &&
        account.hasRequiredCookie &&
        settings.getBoolean("enableContentFilter", true) &&
        !settings.getBoolean("reverseBlock", false)
    if (needsRemoteHistory) remoteHistory.start(homeState.viewModelScope, paginationEnvironment)
    // When recommendations require login, sending the user to log in replaces any loading.
    if (!account.login && settings.getBoolean("loginForRecommendation", true)) {
        requestLoginNavigation()
        return
    }
    if (viewModel.displayItems.isNotEmpty()) return
    // Auto refresh skips the cache, so the empty list forces a network refresh below.
    val cachedItems = if (autoRefreshOnStartup) {
        emptyList<FeedDisplayItem>()
    } else {
        withContext(Dispatchers.Default) { readStartupCache(startupCacheFile) }
    }
    if (cachedItems.isEmpty()) {
        viewModel.refresh(paginationEnvironment)
    } else {
        // Waits for the recent remote history page so filterRemoteReads can use it; if filtering
        // removes every cached item, a fresh refresh runs instead of showing nothing.
        remoteHistory.awaitRecentPage()
        val itemsAfterHistory = remoteHistory.filterRemoteReads(cachedItems)
        if (itemsAfterHistory.isEmpty()) {
            viewModel.refresh(paginationEnvironment)
        } else {
            viewModel.addDisplayItems(itemsAfterHistory)
        }
    }
}
