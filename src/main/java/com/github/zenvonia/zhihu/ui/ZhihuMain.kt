/*
 * Hosts the app's navigation: a main NavHost that starts at the tabs pager and, while a wide
 * landscape screen has list-detail enabled, a second NavHost beside it for a detail pane. A
 * Navigator supplied through LocalNavigator decides which stack each destination goes to, and
 * records in detailOwnerEntryId the main entry a detail was opened from. LaunchedEffects keyed on
 * the current entries and the read-aloud item hand both controllers to the sync helpers. A
 * read-aloud bar is drawn over the content while a session runs away from an article; its drag
 * offset, queue and expanded flags live in remembered holders. MainTabsPager draws the tabs, the
 * bottom bar and the 发布 entry where the preferences place it.
 */
package com.github.zenvonia.zhihu.ui

import android.content.res.Configuration
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.markdown.LocalSegmentCommentSheet
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.ArticleTypeNavType
import com.github.zenvonia.zhihu.navigation.CollectionContent
import com.github.zenvonia.zhihu.navigation.Column as ColumnRoute
import com.github.zenvonia.zhihu.navigation.EmptyDetail
import com.github.zenvonia.zhihu.navigation.FollowUserUpdates
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Login
import com.github.zenvonia.zhihu.navigation.MainTabs
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.Notification
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.reading.ReadingPlayerBar
import com.github.zenvonia.zhihu.reading.rememberReadingPlayerController
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.navigation.Search
import com.github.zenvonia.zhihu.navigation.SentenceSimilarityTest
import com.github.zenvonia.zhihu.navigation.TopLevelDestination
import com.github.zenvonia.zhihu.navigation.Topic
import com.github.zenvonia.zhihu.navigation.Video
import com.github.zenvonia.zhihu.navigation.WriteAnswer
import com.github.zenvonia.zhihu.navigation.WritePin
import com.github.zenvonia.zhihu.ui.components.FabMenu
import com.github.zenvonia.zhihu.ui.components.FabMenuAction
import com.github.zenvonia.zhihu.ui.subscreens.AppearanceSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.BlockedFeedHistoryScreen
import com.github.zenvonia.zhihu.ui.subscreens.ColorSchemeScreen
import com.github.zenvonia.zhihu.ui.subscreens.IdentityManagementScreen
import com.github.zenvonia.zhihu.ui.subscreens.ContentFilterSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.CreationEntryPosition
import com.github.zenvonia.zhihu.ui.subscreens.DeveloperSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.OpenSourceLicensesScreen
import com.github.zenvonia.zhihu.ui.subscreens.ReadingSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.SettingsSearchScreen
import com.github.zenvonia.zhihu.ui.subscreens.SystemAndUpdateSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.WebDavSyncScreen
import com.github.zenvonia.zhihu.video.VideoScreen
import kotlin.math.roundToInt
import kotlin.reflect.typeOf

/**
 * The main screen: a NavHost whose start is [MainTabs] (the pager of top-level tabs with its
 * bottom bar), with [Article] shown through [detailOverlay]. On a wide landscape screen, with
 * list-detail enabled, articles open in a detail pane beside the list.
 */
@Composable
fun ZhihuMain(
    navController: NavHostController,
    mainTabTarget: TopLevelDestination?,
    onNavigate: (NavDestination) -> Unit,
    onNavigateFromOverlay: (NavDestination) -> Unit,
    isAndroid: Boolean,
    isWideScreen: Boolean,
    onTabOpenFromChanged: (String) -> Unit,
    onMainTabTargetConsumed: (TopLevelDestination) -> Unit,
    answerSwipeState: ZhihuMainPreferenceState,
    detailOverlay: @Composable (Article, NavBackStackEntry) -> Unit,
    enablePredictiveBack: Boolean,
    extraContent: @Composable () -> Unit,
    dialogContent: @Composable (NavHostController) -> Unit,
    predictivePaneTransitionInProvider: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    predictivePaneTransitionOutProvider: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
) {
    // Read on each composition from the state holder, so showListDetail below changes as soon as
    // the snapshot does.
    val preferences = answerSwipeState.snapshot
    // The stored settings may change on the settings screens; they are read again on each resume.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME, onEvent = BottomBarPreferencesReloader(answerSwipeState))
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // All three must hold: a wide screen, landscape orientation and the setting. Example: a wide
    // screen in portrait gives false, so the main host fills the screen and no detail host is
    // composed.
    val showListDetail = isWideScreen && isLandscape && preferences.landscapeListDetailEnabled
    // Remembered even while the pane is hidden, so its back stack lasts as long as this
    // composable.
    val detailNavController = rememberNavController()
    val detailEntry = detailNavController.currentBackStackEntryAsState()
    // True only when the pane is shown and its current entry is not EmptyDetail; with no entry
    // yet, the comparison is null == false, which is false.
    val hasOpenDetail = showListDetail &&
        detailEntry.value?.destination?.hasRoute<EmptyDetail>() == false
    val navEntry = navController.currentBackStackEntryAsState()
    // Set when a destination opens in the pane; the landscape sync and the read-aloud sync both
    // receive it.
    val detailOwnerEntryId = remember { mutableStateOf<String?>(null) }
    // The navigator below is not keyed on showListDetail; reading it through this state lets the
    // same object follow orientation and setting changes.
    val currentShowListDetail = rememberUpdatedState(showListDetail)
    val navigator = remember(onNavigate, navController, detailNavController) {
        val navigate = onNavigate
        object : Navigator {
            override fun onNavigate(destination: NavDestination) {
                // Both conditions are checked at call time: list-detail must be shown now, and
                // isDetailPaneDestination must accept the destination. Every other destination
                // goes to onNavigate.
                if (currentShowListDetail.value && destination.isDetailPaneDestination()) {
                    // Opened straight in the detail pane, beside the list entry it was opened from.
                    detailOwnerEntryId.value = navController.currentBackStackEntry?.id
                    // Popping to the start destination without removing it leaves only
                    // EmptyDetail, so each new detail replaces the one before instead of stacking
                    // on it.
                    detailNavController.popBackStack(detailNavController.graph.startDestinationId, false)
                    detailNavController.navigate(destination)
                } else {
                    navigate(destination)
                }
            }

            override fun onNavigateBack() {
                // Back through this navigator always pops the main stack; the pane has its own
                // navigator that pops the detail stack.
                navController.popBackStack()
            }
        }
    }
    // Both hosts register Article with this map, so its ArticleType argument is read and written
    // through ArticleTypeNavType.
    val articleTypeMap = mapOf(typeOf<ArticleType>() to ArticleTypeNavType)
    // Pops slide out to the right only where the system predictive back gesture drives them.
    val popExit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        if (enablePredictiveBack && isAndroid) {
            { slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End) }
        } else {
            { ExitTransition.None }
        }

    // Reruns whenever list-detail turns on or off or the main stack's current entry changes, and
    // hands both controllers and the owner id to the landscape sync.
    LaunchedEffect(showListDetail, navEntry.value) {
        syncDetailPaneOnLandscape(showListDetail, navController, detailNavController, navEntry, detailOwnerEntryId)
    }
    // The reader follows the read-aloud queue: the item now being read opens in place of the last.
    val readingController = rememberReadingPlayerController()
    // Read by the read-aloud effects, by the overlay condition and by the player bar.
    val readingPlayerState = readingController.state
    // Kept across effect runs so the sync can tell the new item from the one it handled before.
    val previousReadingItemKey = remember { mutableStateOf<String?>(null) }
    // Runs once per change of the current item's key, including a change to null.
    LaunchedEffect(readingPlayerState.value.currentItem?.key) {
        // The content compared is the pane's entry when a detail is open, otherwise the main
        // entry, with MainTabs used when neither gives a reading destination.
        syncReadingItemNavigation(
            readingPlayerState = readingPlayerState,
            previousReadingItemKey = previousReadingItemKey,
            hasOpenDetail = hasOpenDetail,
            selectedContentDestination = readingDestinationOrNull(if (hasOpenDetail) detailEntry.value else navEntry.value) ?: MainTabs,
            useSecondaryContentNavigation = showListDetail,
            detailNavController = detailNavController,
            navController = navController,
            navigateContent = { destination, controller -> controller.navigate(destination) },
            navigate = navigator::onNavigate,
            navEntry = navEntry,
            detailOwnerEntryId = detailOwnerEntryId,
        )
    }

    // Outside the reader (which shows its own) the read-aloud bar is drawn over the screen while a
    // session runs; a touch on the screen behind it closes its 朗读设置.
    val readingPlayerOverlayOffsetState = remember { ReadingPlayerOverlayOffsetState() }
    // Passed to the player bar and to the effect that runs when a session starts or ends.
    val showReadingQueue = remember { mutableStateOf(false) }
    val isReadingPlayerExpandedByUser = remember { mutableStateOf(false) }
    // Only the main stack is checked, so an article open in the detail pane does not count, and
    // the bar can still show beside it.
    val isOnArticle = navEntry.value?.destination?.hasRoute<Article>() == true
    // Wrapped in updated state because the pointerInput coroutine below starts once, keyed on
    // Unit, and must still see the current value.
    val showReadingPlayerOverlay = rememberUpdatedState(readingPlayerState.value.hasSession && !isOnArticle)
    // Runs on each switch between an article and any other destination in the main stack.
    LaunchedEffect(isOnArticle) {
        syncReadingPlayerArticleState(isOnArticle, readingPlayerOverlayOffsetState, isReadingPlayerExpandedByUser)
    }
    // Runs when a session starts or ends, with the offset, queue and expanded holders.
    LaunchedEffect(readingPlayerState.value.hasSession) {
        resetReadingPlayerWithoutSession(readingPlayerOverlayOffsetState, readingPlayerState, showReadingQueue, isReadingPlayerExpandedByUser)
    }

    // Everything inside (both hosts, the bar, extraContent and dialogContent) gets this navigator,
    // and only the detail host replaces it with its own.
    CompositionLocalProvider(
        LocalNavigator provides navigator,
        LocalSegmentCommentSheet provides { show, onDismiss, holder -> CommentScreenComponent(show, onDismiss, holder) },
        LocalReadingPlayerOverlayOffsetState provides readingPlayerOverlayOffsetState,
    ) {
        Box(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxSize().pointerInput(Unit) {
                    // Installed once for the row that covers both hosts; it gets the overlay flag
                    // and the user-expanded state.
                    handleBackgroundPlayerInteraction(showReadingPlayerOverlay, isReadingPlayerExpandedByUser)
                },
            ) {
                // With list-detail, both hosts take weight 1f in the row, so each gets half its
                // width.
                NavHost(
                    navController = navController,
                    startDestination = MainTabs,
                    modifier = if (showListDetail) Modifier.weight(1f).fillMaxHeight() else Modifier.fillMaxSize(),
                    enterTransition = predictivePaneTransitionInProvider,
                    exitTransition = predictivePaneTransitionOutProvider,
                    popEnterTransition = { EnterTransition.None },
                    popExitTransition = popExit,
                ) {
                    composable<MainTabs> {
                        MainTabsPager(
                            preferenceState = answerSwipeState,
                            mainTabTarget = mainTabTarget,
                            onTabOpenFromChanged = onTabOpenFromChanged,
                            onMainTabTargetConsumed = onMainTabTargetConsumed,
                            hasOpenDetail = hasOpenDetail,
                            detailNavController = detailNavController,
                        )
                    }
                    // Articles on the main stack are drawn by detailOverlay too, given their back
                    // stack entry.
                    composable<Article>(typeMap = articleTypeMap) { entry ->
                        detailOverlay(entry.toRoute<Article>(), entry)
                    }
                    composable<Login> {
                        // A forced login may have left Login alone on the stack; the tabs come back after it.
                        LoginScreen(onLoggedIn = {
                            if (navController.previousBackStackEntry != null) {
                                // Login was pushed over another entry, so going back returns
                                // there.
                                navController.popBackStack()
                            } else {
                                // Login is alone on the stack: the tabs are pushed and Login is
                                // removed inclusively, so back from the tabs cannot return to the
                                // login.
                                navController.navigate(MainTabs) { popUpTo<Login> { inclusive = true } }
                            }
                        })
                    }
                    composable<Person> { entry -> PeopleScreen(entry.toRoute<Person>()) }
                    composable<Question> { entry -> QuestionScreen(entry.toRoute<Question>()) }
                    composable<CollectionContent> { entry -> CollectionContentScreen(entry.toRoute<CollectionContent>().collectionId) }
                    composable<Notification> { NotificationScreen() }
                    composable<Notification.Entry> { entry -> entry.toRoute<Notification.Entry>().let { NotificationTimelineScreen(it.entryName, it.title) } }
                    // Invitations reuse the timeline screen with a fixed entry name and title
                    // rather than values from the route.
                    composable<Notification.Invitations> { NotificationTimelineScreen(entryName = "invite", title = "邀请回答") }
                    composable<Notification.Message> { entry -> PrivateMessageScreen(entry.toRoute<Notification.Message>()) }
                    composable<Notification.NotificationSettings> { entry -> NotificationSettingsScreen(entry.toRoute<Notification.NotificationSettings>().setting) }
                    composable<Account.RecommendSettings> { entry -> ContentFilterSettingsScreen(entry.toRoute<Account.RecommendSettings>().setting) }
                    composable<Account.RecommendSettings.Blocklist> { BlocklistSettingsScreen() }
                    composable<Account.RecommendSettings.BlockedFeedHistory> { BlockedFeedHistoryScreen() }
                    composable<SentenceSimilarityTest> { SentenceSimilarityTestScreen() }
                    composable<Search> { entry -> SearchScreen(entry.toRoute<Search>()) }
                    composable<FollowUserUpdates> { entry -> FollowUserUpdatesScreen(entry.toRoute<FollowUserUpdates>()) }
                    composable<Video> { entry -> VideoScreen(entry.toRoute<Video>()) }
                    composable<ColumnRoute> { entry -> ColumnScreen(entry.toRoute<ColumnRoute>()) }
                    composable<Pin> { entry -> PinScreen(entry.toRoute<Pin>()) }
                    composable<Topic> { entry -> TopicScreen(entry.toRoute<Topic>()) }
                    composable<WriteAnswer> { entry -> WriteAnswerScreen(entry.toRoute<WriteAnswer>()) }
                    composable<WritePin> { entry -> WritePinScreen(entry.toRoute<WritePin>()) }
                    composable<Account.SystemAndUpdateSettings> { entry -> SystemAndUpdateSettingsScreen(entry.toRoute<Account.SystemAndUpdateSettings>().setting) }
                    composable<Account.WebDavSync> { WebDavSyncScreen() }
                    composable<Account.IdentityManagement> { IdentityManagementScreen() }
                    composable<Account.OpenSourceLicenses> { OpenSourceLicensesScreen() }
                    composable<Account.DeveloperSettings> { DeveloperSettingsScreen() }
                    composable<Account.AppearanceSettings> { entry -> AppearanceSettingsScreen(entry.toRoute<Account.AppearanceSettings>().setting) }
                    composable<Account.ReadingSettings> { ReadingSettingsScreen() }
                    composable<Account.SettingsSearch> { SettingsSearchScreen() }
                    composable<Account.DeveloperSettings.ColorScheme> { ColorSchemeScreen() }
                }
                // The detail host is composed only while list-detail is shown; when it turns off,
                // the host leaves the composition, while detailNavController stays remembered.
                if (showListDetail) {
                    // Content opened from the detail pane goes through onNavigateFromOverlay.
                    val detailNavigator = remember(onNavigateFromOverlay, detailNavController) {
                        object : Navigator {
                            override fun onNavigate(destination: NavDestination) = onNavigateFromOverlay(destination)

                            override fun onNavigateBack() {
                                // Back inside the pane pops only the detail stack; from the first
                                // detail it returns to EmptyDetail.
                                detailNavController.popBackStack()
                            }
                        }
                    }
                    CompositionLocalProvider(LocalNavigator provides detailNavigator) {
                        NavHost(
                            navController = detailNavController,
                            startDestination = EmptyDetail,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            enterTransition = predictivePaneTransitionInProvider,
                            exitTransition = predictivePaneTransitionOutProvider,
                        ) {
                            // The start destination draws an empty box that holds the pane's space
                            // while nothing is open.
                            composable<EmptyDetail> {
                                Box(Modifier.fillMaxSize())
                            }
                            composable<Article>(typeMap = articleTypeMap) { entry ->
                                detailOverlay(entry.toRoute<Article>(), entry)
                            }
                        }
                    }
                }
            }
            // Composed only while a session runs and the main stack is not on an article.
            if (showReadingPlayerOverlay.value) {
                // On the tabs the bar sits 80 dp higher to clear the bottom bar, and the drag
                // offset lifts it further. Dragging up gives a negative delta, which adds to the
                // offset; the clamp at 0 stops it below its resting place. Example: from offset 0,
                // a drag of -30 lifts it 30 px; a later drag of +50 gives -20, which clamps to 0.
                ReadingPlayerBar(
                    readingController,
                    Modifier.align(Alignment.BottomCenter)
                        // Above the tabs' bottom bar.
                        .padding(bottom = if (navEntry.value?.destination?.hasRoute<MainTabs>() == true) 80.dp else 0.dp)
                        .offset { IntOffset(0, -readingPlayerOverlayOffsetState.offsetPx.roundToInt()) }
                        .draggable(
                            rememberDraggableState { delta ->
                                readingPlayerOverlayOffsetState.offsetPx = (readingPlayerOverlayOffsetState.offsetPx - delta).coerceAtLeast(0f)
                            },
                            Orientation.Vertical,
                        ),
                    showReadingQueue,
                    isReadingPlayerExpandedByUser,
                )
            }
        }
        // Composed inside the providers after the Box, so both see the main navigator and the
        // offset state; dialogContent gets the main controller.
        extraContent()
        dialogContent(navController)
    }
}

/** The pager of [ZhihuMainPreferenceState.mainTabPages], its bottom bar and the 发布 entry where the settings place it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainTabsPager(
    preferenceState: ZhihuMainPreferenceState,
    mainTabTarget: TopLevelDestination?,
    onTabOpenFromChanged: (String) -> Unit,
    onMainTabTargetConsumed: (TopLevelDestination) -> Unit,
    hasOpenDetail: Boolean,
    detailNavController: NavHostController,
) {
    // The page list and start destination come from the preference state, and the pager's page
    // count lambda reads mainTabPages.size.
    val preferences = preferenceState.snapshot
    val mainTabPages = preferenceState.mainTabPages
    val startDestination = preferences.startDestination
    val motion = MaterialTheme.motionScheme
    val coroutineScope = rememberCoroutineScope()
    // The first page comes from pageIndexForDestination, with the start destination passed for
    // both of its destination arguments.
    val mainPagerState = rememberPagerState(
        initialPage = pageIndexForDestination(mainTabPages, startDestination, startDestination),
    ) { mainTabPages.size }
    // Starts at the preferred start destination. It is passed to the selection sync and the
    // page-scroll sync, and the account-tab effect reads it.
    val currentMainTabDestination = remember { mutableStateOf(startDestination) }
    val isBottomBarVisible = remember { mutableStateOf(true) }
    // Remembered once with the visibility state, and attached to the pager through nestedScroll so
    // scrolling inside a page reaches it.
    val bottomBarScrollConnection = remember { BottomBarScrollConnection(isBottomBarVisible) }
    val currentOnMainTabDestinationChange = rememberUpdatedState<(TopLevelDestination) -> Unit> { }
    // Rebuilt on each composition from this scope and the current pager, pages and detail state;
    // the bottom bar items call it with their destination.
    val navigateToTab = coroutineScope.navigateTopLevelAction(
        hasOpenDetail = hasOpenDetail,
        detailNavController = detailNavController,
        mainTabPages = mainTabPages,
        mainPagerState = mainPagerState,
        motion = motion,
        startDestination = startDestination,
    )

    // Reruns on a page change or a new page list. The sync object is built and invoked at once,
    // and then revealBottomBar gets the visibility state.
    LaunchedEffect(mainPagerState.currentPage, mainTabPages) {
        MainTabSelectionSync(
            mainTabPages,
            mainPagerState,
            onTabOpenFromChanged,
            currentMainTabDestination,
            currentOnMainTabDestinationChange,
        )()
        revealBottomBar(isBottomBarVisible)
    }
    LaunchedEffect(mainTabPages) {
        // Reruns only when the page list changes, using the pager and tab state current at that
        // moment.
        MainTabPageScrollSync(mainTabPages, startDestination, mainPagerState, currentMainTabDestination)()
    }
    LaunchedEffect(mainTabTarget) {
        // Reruns for each new target; the consumer gets onMainTabTargetConsumed along with the
        // pager and pages.
        MainTabNavigationConsumer(mainTabTarget, mainPagerState, onMainTabTargetConsumed, mainTabPages, startDestination)()
    }
    // The account tab has no list to open details from, so an open detail pane closes there.
    LaunchedEffect(currentMainTabDestination.value, hasOpenDetail) {
        // Gets whether the current tab is Account, whether a detail is open, and the detail
        // controller.
        AccountSurfaceDetailPopper(currentMainTabDestination.value == Account, hasOpenDetail, detailNavController)()
    }

    val navigator = LocalNavigator.current
    // The 发布 entry's actions: the editors that open without a question.
    val creationActions = listOf(FabMenuAction("发想法", AppIcons.Edit, { navigator.onNavigate(WritePin()) }, "creation_write_pin"))
    // One expanded flag serves every placement. Each placement checks its own
    // CreationEntryPosition value, so at most one of the top bar, floating button and bottom item
    // is composed.
    val creationMenuExpanded = remember { mutableStateOf(false) }
    val creationEntryPosition = preferences.creationEntryPosition

    Scaffold(
        topBar = {
            if (creationEntryPosition == CreationEntryPosition.Top) {
                // getOrNull gives an empty title when the current page index falls outside the
                // page list.
                TopAppBar(
                    title = { Text(mainTabPages.getOrNull(mainPagerState.currentPage)?.label.orEmpty()) },
                    actions = {
                        IconButton(onClick = { creationMenuExpanded.value = true }, content = ComposableSingletonsZhihuMain.topBarCreateIcon)
                        CreationEntryMenu(creationMenuExpanded, creationActions)
                    },
                )
            }
        },
        floatingActionButton = {
            if (creationEntryPosition == CreationEntryPosition.Floating) {
                // The floating placement uses FabMenu with the same actions and expanded flag,
                // instead of CreationEntryMenu.
                FabMenu(
                    expanded = creationMenuExpanded.value,
                    onExpandedChange = { creationMenuExpanded.value = it },
                    icon = AppIcons.Add,
                    contentDescription = "发布",
                    actions = creationActions,
                    buttonModifier = Modifier.testTag("main_creation_entry"),
                )
            }
        },
        bottomBar = {
            AnimatedVisibility(
                visible = !preferences.autoHideBottomBar || isBottomBarVisible.value,
                enter = expandVertically(),
                exit = shrinkVertically(),
            ) {
                // The enclosing AnimatedVisibility always shows the bar when auto-hide is off;
                // otherwise it shows the bar only while isBottomBarVisible is true.
                NavigationBar(Modifier.testTag("main_bottom_bar")) {
                    // Selection follows the pager's current page, so a tab is highlighted once the
                    // pager reaches it; a tap hands the tab's destination to navigateToTab.
                    mainTabPages.forEachIndexed { index, page ->
                        val selected = mainPagerState.currentPage == index
                        NavigationBarItem(
                            selected = selected,
                            onClick = { navigateToTab(page.bottomDestination) },
                            icon = {
                                Icon(if (selected) page.selectedIcon else page.icon, contentDescription = null)
                            },
                            label = { Text(page.label) },
                            modifier = Modifier.testTag("main_tab_${page.bottomDestination.name}"),
                        )
                    }
                    if (creationEntryPosition == CreationEntryPosition.Bottom) {
                        // The bottom placement is an item that is never selected, and its icon
                        // slot also holds the menu, so the menu anchors there.
                        NavigationBarItem(
                            selected = false,
                            onClick = { creationMenuExpanded.value = true },
                            icon = {
                                ComposableSingletonsZhihuMain.bottomBarCreateIcon()
                                CreationEntryMenu(creationMenuExpanded, creationActions)
                            },
                            label = ComposableSingletonsZhihuMain.bottomBarCreateLabel,
                            modifier = Modifier.testTag("main_creation_entry"),
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        HorizontalPager(
            state = mainPagerState,
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(bottomBarScrollConnection),
            // Tabs change through the bottom bar only, so horizontal gestures stay with the pages.
            userScrollEnabled = false,
            key = { mainTabPages[it].bottomDestination.name },
        ) { page ->
            mainTabPages[page].content(innerPadding)
        }
    }
}

/** The 发布 entry's [actions] as a menu, for the entry in the top or the bottom bar. */
@Composable
private fun CreationEntryMenu(expanded: MutableState<Boolean>, actions: List<FabMenuAction>) {
    // Tapping an item first collapses the menu and then runs its action; items with no test tag
    // get a plain Modifier.
    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
        actions.forEach { action ->
            DropdownMenuItem(
                text = { Text(action.label) },
                onClick = {
                    expanded.value = false
                    action.onClick()
                },
                leadingIcon = { Icon(action.icon, null) },
                modifier = action.testTag?.let { Modifier.testTag(it) } ?: Modifier,
            )
        }
    }
}
