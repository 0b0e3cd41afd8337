/*
 * Builds the home tab from Koin-provided stores, a HomeFeedViewModel for the cards and a
 * HomeScreenState that holds the not-interested keys and is passed to UpdateAvailableDialog. On
 * first composition refreshHomeFeed receives the login state, settings and a cache file path;
 * after that, each change of the first card's key writes up to 20 items back to that file. Cards
 * come from displayItems minus keys marked not interested, and the next page is requested when the
 * last visible row is within three of the end. Card menus write to ContentFilterDatabase, then
 * prune matching cards from displayItems at once.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.Home
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Search
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.ui.components.BlockByKeywordsDialogContent
import com.github.zenvonia.zhihu.ui.components.BlockUserDialog
import com.github.zenvonia.zhihu.ui.components.DraggableRefreshButton
import com.github.zenvonia.zhihu.ui.components.FeedAuthorBlockRequest
import com.github.zenvonia.zhihu.ui.components.FeedAuthorBlockType
import com.github.zenvonia.zhihu.ui.components.FeedCard
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.HomeFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedQuestionAuthor
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedUser
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.NotInterestedContent
import com.github.zenvonia.zhihu.viewmodel.filter.keywordMatches
import com.github.zenvonia.zhihu.viewmodel.filter.validateKeyword
import com.github.zenvonia.zhihu.viewmodel.local.LocalRecommendationEngine
import com.github.zenvonia.zhihu.viewmodel.postSigned
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.setBody
import io.ktor.http.parameters
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.io.files.Path
import org.koin.compose.getKoin
import org.koin.compose.koinInject

/**
 * Endpoint that markNotInterested posts its signed form to.
 */
const val HOME_FEED_UNINTEREST_URL = "https://www.zhihu.com/api/v3/feed/topstory/uninterestv2"

/**
 * The home tab: the recommendation feed with pull-to-refresh and the draggable refresh button,
 * opening on the cached first page; each card can be marked not interested or have its author,
 * asker or keywords blocked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(innerPadding: PaddingValues) {
    val settings: SettingsStore = koinInject()
    val database: ContentFilterDatabase = koinInject()
    val filter: HomeFeedFilter = koinInject()
    val remoteHistory: RemoteHistorySync = koinInject()
    val openTracker: ContentOpenTracker = koinInject()
    val accountStore: ZhihuAccountStore = koinInject()
    val koin = getKoin()
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val viewModel: HomeFeedViewModel = viewModel {
        // The engine is passed as a getOrNull lambda, so a missing Koin registration gives null
        // instead of an error.
        HomeFeedViewModel(filter, { koin.getOrNull<LocalRecommendationEngine>() })
    }
    // Obtained through viewModel, so this state outlives configuration changes along with the
    // feed.
    val homeState: HomeScreenState = viewModel { HomeScreenState(database.notInterestedContentDao()) }
    // Built once per composition; the file sits in the app's cache directory, which the system may
    // clear.
    val startupCacheFile = remember { Path(File(context.cacheDir, "home_feed_startup.json").path) }
    val listState = rememberLazyListState()
    // A non-null value shows the matching dialog below; setting it back to null closes it.
    var blockRequest by remember { mutableStateOf<FeedAuthorBlockRequest?>(null) }
    var keywordItem by remember { mutableStateOf<FeedDisplayItem?>(null) }

    LaunchedEffect(Unit) {
        // Any cookie at all counts as logged in, while the required-cookie flag needs a "z_c0"
        // entry; cookies with only other names give login true and hasRequiredCookie false.
        val cookies = accountStore.session.cookies
        refreshHomeFeed(
            account = AccountSettingsAccountState(login = cookies.isNotEmpty(), hasRequiredCookie = "z_c0" in cookies),
            settings = settings,
            remoteHistory = remoteHistory,
            homeState = homeState,
            paginationEnvironment = environment,
            viewModel = viewModel,
            autoRefreshOnStartup = settings.getBoolean("autoRefreshOnStartup", false),
            startupCacheFile = startupCacheFile,
        )
    }
    // The first page is cached so the next start opens on it.
    val firstKey = viewModel.displayItems.firstOrNull()?.stableKey
    LaunchedEffect(firstKey) {
        // Keyed on the head's key, so appending pages does not rewrite the cache, but a refresh
        // that brings a new first card does; at most the first 20 items are stored.
        if (firstKey != null) writeStartupCache(startupCacheFile, encodeHomeFeedStartupSnapshot(viewModel.displayItems.take(20)))
    }
    UpdateAvailableDialog(homeState)
    val notInterested = homeState.notInterestedKeys
    // A null key set shows every item; otherwise cards whose stableKey is in it are left out here
    // but stay in displayItems.
    val visible = viewModel.displayItems.filter { notInterested == null || it.stableKey !in notInterested }
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            // True when the last visible index reaches the total minus three; with 30 rows, seeing
            // row 27 makes it true. The total includes the error row, and an empty list gives
            // false. derivedStateOf recomposes readers only when this boolean flips.
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }
    }
    // Again whenever the list grew while its end is still in view, until the screen is filled.
    LaunchedEffect(nearEnd, viewModel.displayItems.size) {
        // The non-empty check means this effect never fetches the first page; that is left to
        // refreshHomeFeed.
        if (nearEnd && viewModel.displayItems.isNotEmpty()) viewModel.loadMore(environment)
    }

    Box(Modifier.fillMaxSize().padding(innerPadding)) {
        PullToRefreshBox(
            isRefreshing = viewModel.isRefreshing,
            onRefresh = { viewModel.refresh(environment) },
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize().testTag("home_feed")) {
                // Built from visible, so cards marked not interested are skipped while still held
                // in displayItems.
                items(visible, key = feedStableKey) { item ->
                    FeedCard(
                        item,
                        modifier = Modifier.testTag("home_feed_" + item.stableKey),
                        repository = "home",
                        onClick = {
                            // The reader records the answers and articles it opens.
                            if (item.navDestination !is Article) scope.launch {
                                // Recorded in its own coroutine so the navigation below does not
                                // wait; runCatching keeps a failed write from escaping into the
                                // scope.
                                runCatching { openTracker.recordOpen(item.contentType, item.contentId, Home.getOpenFrom(), item.questionId) }
                            }
                            item.navDestination?.let { navigator.onNavigate(it) }
                        },
                        onNotInterested = {
                            scope.launch { markNotInterested(database, environment, koin.getOrNull(), item) }
                        },
                        onBlockAuthor = { blockRequest = it },
                        onBlockByKeywords = { keywordItem = item },
                    )
                }
                // The error row retries with loadMore, not refresh.
                viewModel.errorMessage?.let { message ->
                    item(key = "error") {
                        TextButton(
                            onClick = { viewModel.loadMore(environment) },
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                        ) { Text("$message，点击重试", color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
        }
        IconButton(
            onClick = { navigator.onNavigate(Search()) },
            modifier = Modifier.align(Alignment.TopEnd).testTag("home_search"),
        ) { Icon(AppIcons.Search, contentDescription = "搜索") }
        // The scroll to the top is launched without being awaited, so the refresh starts right
        // away.
        DraggableRefreshButton(
            modifier = Modifier.align(Alignment.TopStart),
            onClick = {
                scope.launch { listState.scrollToItem(0) }
                viewModel.refresh(environment)
            },
        )
    }

    // blockRequest is cleared before the launch, so the dialog closes while the block is still
    // being stored.
    blockRequest?.let { request ->
        BlockUserDialog(
            request = request,
            onConfirm = {
                blockRequest = null
                scope.launch {
                    // Stored before pruning, so cards vanish only after the block is written.
                    storeFeedAuthorBlock(database, request)
                    // The cards on screen go now; the filter records them from the next refresh on.
                    viewModel.displayItems.removeAll {
                        // Content-author blocks match a card's authorId, asker blocks its
                        // questionAuthorId; a QUESTION_AUTHOR request removes every card under
                        // that user's questions, whoever wrote the card.
                        when (request.type) {
                            FeedAuthorBlockType.CONTENT_AUTHOR -> it.authorId == request.userId
                            FeedAuthorBlockType.QUESTION_AUTHOR -> it.questionAuthorId == request.userId
                        }
                    }
                }
            },
            onDismiss = { blockRequest = null },
        )
    }
    // onConfirm returns the first non-null value from validation or, if every keyword passes, from
    // addKeyword; null means each keyword was added, and only then are cards pruned.
    keywordItem?.let { item ->
        BlockByKeywordsDialogContent(
            item = item,
            onConfirm = { keywords, caseSensitive, isRegex ->
                // All are checked first, so a refused one leaves none stored.
                val refused = keywords.firstNotNullOfOrNull { validateKeyword(it, isRegex) }
                    ?: keywords.firstNotNullOfOrNull { filter.addKeyword(it, caseSensitive, isRegex) }
                if (refused == null) {
                    // The stored rows are read back and kept only for the keywords just entered,
                    // so the matching below goes by the rows as stored.
                    val stored = database.blockedKeywordDao().getAllKeywords().filter { it.keyword in keywords }
                    // A card goes when any of those rows matches its title and summary joined by a
                    // newline.
                    viewModel.displayItems.removeAll { shown ->
                        stored.any { keywordMatches(it, shown.title + "\n" + shown.summary) }
                    }
                }
                refused
            },
            onDismiss = { keywordItem = null },
        )
    }
}

/**
 * Stores the card's key (so it stays hidden and the choice is kept), tells the site and the local
 * engine; a failed site call is ignored.
 */
private suspend fun markNotInterested(
    database: ContentFilterDatabase,
    environment: ZhihuApiEnvironment,
    localEngine: LocalRecommendationEngine?,
    item: FeedDisplayItem,
) {
    // Inserted first, so the key is kept even when the site report below fails or is skipped.
    database.notInterestedContentDao().insert(NotInterestedContent(item.stableKey))
    localEngine?.recordBehavior(item.stableKey, "not_interested")
    // Items carrying a localReason are not reported to the site.
    if (item.localReason != null) return
    try {
        environment.postSigned(HOME_FEED_UNINTEREST_URL) {
            setBody(
                FormDataContent(
                    parameters {
                        // The feed's own brief is sent when present; otherwise one is built, e.g.
                        // contentType answer with contentId 12 gives {"type":"answer","id":12}.
                        append("item_brief", item.feed?.brief ?: """{"type":"${item.contentType}","id":${item.contentId}}""")
                        // An empty JSON array of reasons.
                        append("reasons", "[]")
                    },
                ),
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the launching scope can still stop this call; only other
        // exceptions are dropped.
        throw e
    } catch (_: Exception) {
    }
}

/** Keeps the block a card's menu asked for: its author in the blocked users, or its asker. */
internal suspend fun storeFeedAuthorBlock(database: ContentFilterDatabase, request: FeedAuthorBlockRequest) {
    when (request.type) {
        FeedAuthorBlockType.CONTENT_AUTHOR ->
            database.blockedUserDao().insertUser(BlockedUser(request.userId, request.userName))
        FeedAuthorBlockType.QUESTION_AUTHOR ->
            database.blockedQuestionAuthorDao().insertUser(BlockedQuestionAuthor(request.userId, request.userName))
    }
}
