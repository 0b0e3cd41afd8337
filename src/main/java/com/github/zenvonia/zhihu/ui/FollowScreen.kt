/*
 * Builds the follow tab from two paged feeds that share one blocking check: moments for "动态" and a
 * FollowFeedViewModel on FOLLOW_RECOMMEND_URL for "推荐". FollowScreen picks the visible list by tab
 * index, loads moments on entry and recommendations on the first visit to their tab, and pages
 * through a sentinel row at the list's end. A card's menu sets blockRequest or keywordItem; the
 * dialog each one shows writes to the filter store, then removes matching cards from both lists.
 * FollowingUsersRow, with its avatar and badge helpers, draws the strip of followed people.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.ui.components.BlockByKeywordsDialogContent
import com.github.zenvonia.zhihu.ui.components.BlockUserDialog
import com.github.zenvonia.zhihu.ui.components.FeedAuthorBlockRequest
import com.github.zenvonia.zhihu.ui.components.FeedAuthorBlockType
import com.github.zenvonia.zhihu.ui.components.FeedCard
import com.github.zenvonia.zhihu.viewmodel.feed.BaseFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.feed.FOLLOW_RECOMMEND_URL
import com.github.zenvonia.zhihu.viewmodel.feed.FollowFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.feed.RecentMomentsViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.keywordMatches
import com.github.zenvonia.zhihu.viewmodel.filter.validateKeyword
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/** The labels and icons of a card's block menu. */
private class FollowCardMenu(
    val blockUserText: @Composable () -> Unit,
    val blockUserIcon: @Composable () -> Unit,
    val blockAskerText: @Composable () -> Unit,
    val blockAskerIcon: @Composable () -> Unit,
    val keywordIcon: @Composable () -> Unit,
)

/**
 * Built once, when the file loads, from the singleton's moments- and recommend-specific lambdas,
 * so each tab passes the same menu instance to every card.
 */
private val recommendMenu = with(ComposableSingletonsFollowScreen) {
    FollowCardMenu(recommendBlockUserText, recommendBlockUserIcon, recommendBlockAskerText, recommendBlockAskerIcon, recommendKeywordIcon)
}

private val momentsMenu = with(ComposableSingletonsFollowScreen) {
    FollowCardMenu(momentsBlockUserText, momentsBlockUserIcon, momentsBlockAskerText, momentsBlockAskerIcon, momentsKeywordIcon)
}

/** True when the card's author or asker is on the blocklist. */
internal suspend fun isBlockedInFollowFeed(database: ContentFilterDatabase, item: FeedDisplayItem): Boolean =
    item.authorId?.let { database.blockedUserDao().isUserBlocked(it) } == true ||
        item.questionAuthorId?.let { database.blockedQuestionAuthorDao().isUserBlocked(it) } == true

/**
 * The follow tab: "动态", the row of followed people (with a badge of their unseen updates) above
 * their updates; "推荐", what people they follow follow. A card's menu blocks its author, its asker
 * or keywords of its title.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FollowScreen(innerPadding: PaddingValues) {
    val database: ContentFilterDatabase = koinInject()
    val filter: HomeFeedFilter = koinInject()
    val environment = rememberZhihuApiEnvironment(true)
    val scope = rememberCoroutineScope()
    // Remembered per database instance. The viewModel factories run only when an instance is first
    // created, so an existing view model keeps the lambda it was built with.
    val isHidden: suspend (FeedDisplayItem) -> Boolean = remember(database) { { isBlockedInFollowFeed(database, it) } }
    // This uses the default key, as FollowingUsersRow does. Under the same ViewModelStoreOwner
    // both get one shared instance, and whichever factory runs first decides whether isHidden is
    // set.
    val moments: RecentMomentsViewModel = viewModel { RecentMomentsViewModel(isHidden) }
    // The explicit key keeps this instance apart from any other FollowFeedViewModel under the same
    // owner.
    val recommend: FollowFeedViewModel = viewModel(key = "follow_recommend") { FollowFeedViewModel(FOLLOW_RECOMMEND_URL, isHidden) }
    // Saved across recreation: 0 is the moments tab and 1 the recommend tab.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var blockRequest by remember { mutableStateOf<FeedAuthorBlockRequest?>(null) }
    var keywordItem by remember { mutableStateOf<FeedDisplayItem?>(null) }
    // Both lists are pruned together after a block or a keyword is stored, so a card hidden on one
    // tab also leaves the other.
    val lists: List<BaseFeedViewModel> = listOf(moments, recommend)

    // The followed-people row is reloaded on every entry, but the moments feed only when it holds
    // nothing yet.
    LaunchedEffect(Unit) {
        moments.loadFollowingUsers(environment)
        if (moments.displayItems.isEmpty()) moments.load(environment, reset = true)
    }
    // Recommendations load only when tab 1 is first shown with an empty list, so they are never
    // fetched for a user who stays on moments.
    LaunchedEffect(tab) {
        if (tab == 1 && recommend.displayItems.isEmpty()) recommend.load(environment, reset = true)
    }

    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        PrimaryTabRow(selectedTabIndex = tab) {
            Tab(tab == 0, onClick = { tab = 0 }, text = { Text("动态") }, modifier = Modifier.testTag("follow_tab_moments"))
            Tab(tab == 1, onClick = { tab = 1 }, text = { Text("推荐") }, modifier = Modifier.testTag("follow_tab_recommend"))
        }
        val viewModel: BaseFeedViewModel = if (tab == 0) moments else recommend
        // Refresh acts on the visible list. On the moments tab it also reloads the followed-people
        // row in a separate coroutine, so the two requests run side by side.
        PullToRefreshBox(
            isRefreshing = viewModel.isRefreshing,
            onRefresh = {
                viewModel.refresh(environment)
                if (tab == 0) scope.launch { moments.loadFollowingUsers(environment) }
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(Modifier.fillMaxSize().testTag(if (tab == 0) "follow_moments" else "follow_recommend")) {
                if (tab == 0) {
                    // The people row and the gap exist only on the moments tab. Their keys must
                    // not clash with any feedStableKey value.
                    item(key = "following_users", content = ComposableSingletonsFollowScreen.followingUsersRowItem)
                    item(key = "gap", content = ComposableSingletonsFollowScreen.gapItem)
                }
                items(viewModel.displayItems, key = feedStableKey) { item ->
                    FollowCard(
                        item,
                        if (tab == 0) momentsMenu else recommendMenu,
                        onBlock = { blockRequest = it },
                        onKeywords = { keywordItem = item },
                    )
                }
                when {
                    // when takes the first matching branch. An error shows only the retry row,
                    // even when the list is empty or more pages remain; retry goes through
                    // loadMore.
                    viewModel.errorMessage != null -> item(key = "error") {
                        TextButton(onClick = { viewModel.loadMore(environment) }, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                            Text("${viewModel.errorMessage}，点击重试", color = MaterialTheme.colorScheme.error)
                        }
                    }
                    // The empty state waits until loading stops, so a first load in progress is
                    // not shown as "no content".
                    viewModel.displayItems.isEmpty() && !viewModel.isLoading -> item(key = "empty") {
                        if (tab == 0) ComposableSingletonsFollowScreen.noMomentsState() else ComposableSingletonsFollowScreen.noRecommendationsState()
                    }
                    !viewModel.isEnd -> item(key = "more") {
                        // The sentinel is composed only when scrolled into view. Keying on the
                        // size makes each new page start another load while the sentinel stays
                        // visible; an unchanged size does not fire again.
                        LaunchedEffect(viewModel, viewModel.displayItems.size) { viewModel.load(environment, reset = false) }
                    }
                }
            }
        }
    }

    blockRequest?.let { request ->
        BlockUserDialog(
            request = request,
            onConfirm = {
                blockRequest = null
                scope.launch {
                    // The block is stored first, so the checks below already see the new entry.
                    storeFeedAuthorBlock(database, request)
                    // toList takes a snapshot before the suspending checks, so changes to the live
                    // lists while checking do not affect this pass. Example: blocking author X
                    // removes every card by X, or asked by X, from both tabs at once.
                    val hidden = lists.flatMap { it.displayItems.toList() }
                        .filter { isBlockedInFollowFeed(database, it) }
                        .mapTo(HashSet()) { it.stableKey }
                    lists.forEach { list -> list.displayItems.removeAll { it.stableKey in hidden } }
                }
            },
            onDismiss = { blockRequest = null },
        )
    }
    keywordItem?.let { item ->
        BlockByKeywordsDialogContent(
            item = item,
            onConfirm = { keywords, caseSensitive, isRegex ->
                val refused = keywords.firstNotNullOfOrNull { validateKeyword(it, isRegex) }
                    ?: keywords.firstNotNullOfOrNull { filter.addKeyword(it, caseSensitive, isRegex) }
                if (refused == null) {
                    // Reads back the stored rows for the entered keywords, so matching uses the
                    // case and regex settings as stored.
                    val stored = database.blockedKeywordDao().getAllKeywords().filter { it.keyword in keywords }
                    lists.forEach { list ->
                        list.displayItems.removeAll { shown -> stored.any { keywordMatches(it, shown.title + "\n" + shown.summary) } }
                    }
                }
                refused
            },
            onDismiss = { keywordItem = null },
        )
    }
}

/** One update: who did what, the card's menu, and the card, which opens its content. */
@Composable
private fun FollowCard(
    item: FeedDisplayItem,
    menu: FollowCardMenu,
    onBlock: (FeedAuthorBlockRequest) -> Unit,
    onKeywords: () -> Unit,
) {
    val navigator = LocalNavigator.current
    // Each card keeps its own open flag, so only the card tapped shows its menu.
    var menuOpen by remember { mutableStateOf(false) }
    Column(Modifier.testTag("follow_item_${item.stableKey}")) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                item.localReason.orEmpty(),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.weight(1f),
            )
            Box {
                IconButton(onClick = { menuOpen = true }) { Icon(AppIcons.MoreVert, contentDescription = "更多") }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // The block-author entry appears only for a non-empty author id.
                    item.authorId?.takeIf { it.isNotEmpty() }?.let { id ->
                        DropdownMenuItem(text = menu.blockUserText, leadingIcon = menu.blockUserIcon, onClick = {
                            menuOpen = false
                            onBlock(FeedAuthorBlockRequest(FeedAuthorBlockType.CONTENT_AUTHOR, id, item.authorName.orEmpty()))
                        })
                    }
                    // The asker entry is left out when the asker is the author, so one person is
                    // not offered twice.
                    item.questionAuthorId?.takeIf { it.isNotEmpty() && it != item.authorId }?.let { id ->
                        DropdownMenuItem(text = menu.blockAskerText, leadingIcon = menu.blockAskerIcon, onClick = {
                            menuOpen = false
                            onBlock(FeedAuthorBlockRequest(FeedAuthorBlockType.QUESTION_AUTHOR, id, item.questionAuthorName.orEmpty()))
                        })
                    }
                    DropdownMenuItem(text = { Text("按关键词屏蔽") }, leadingIcon = menu.keywordIcon, onClick = {
                        menuOpen = false
                        onKeywords()
                    })
                }
            }
        }
        // The reason already appears in the header above, so a copy without it goes to FeedCard. A
        // null navDestination makes the tap do nothing.
        FeedCard(item.copy(localReason = null), onClick = { item.navDestination?.let { navigator.onNavigate(it) } })
    }
}

/**
 * The row of followed people with updates; tapping one opens their updates.
 */
@Composable
fun FollowingUsersRow() {
    val viewModel: RecentMomentsViewModel = viewModel { RecentMomentsViewModel() }
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val users = viewModel.followingUsers
    // The item renderer is rebuilt only when the user list, view model, environment or navigator
    // changes.
    val rowItem = remember(users, viewModel, environment, navigator) {
        FollowingUsersRowItem(users, viewModel, environment, navigator)
    }
    LazyRow(Modifier.fillMaxWidth().padding(horizontal = 8.dp).testTag("following_users")) {
        // Actor ids serve as keys, so each followed person must appear at most once.
        items(users.size, key = { users[it].actor.id }) { index -> rowItem(this, index) }
    }
}

/** The count of the person's unseen updates; nothing when there are none. */
@Composable
fun FollowingUserBadge(item: RecentMomentsViewModel.FollowingUserItem) {
    // Zero or a negative count shows no badge.
    if (item.unreadCount > 0) {
        Badge(Modifier.testTag("following_user_badge_${item.actor.id}")) { Text("${item.unreadCount}") }
    }
}

/** The person's avatar, or the first letter of their name when they have none. */
@Composable
fun FollowingUserAvatar(item: RecentMomentsViewModel.FollowingUserItem) {
    Box(
        Modifier.padding(horizontal = 8.dp).size(48.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        val avatar = item.actor.avatarUrl
        // A null or empty URL falls back to the name's first character; an empty name gives an
        // empty circle.
        if (avatar.isNullOrEmpty()) {
            Text(item.actor.name.take(1), style = MaterialTheme.typography.titleMedium)
        } else {
            AsyncImage(model = avatar, contentDescription = item.actor.name, modifier = Modifier.fillMaxSize())
        }
    }
}
