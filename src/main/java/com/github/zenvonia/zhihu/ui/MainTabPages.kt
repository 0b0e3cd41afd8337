package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.TopLevelDestination

/**
 * Every top-level tab, in bottom-bar order; the first is the default start tab. A tab is listed
 * once its screen exists: each commented line names the screen it still waits for.
 */
internal val allMainTabPages: List<MainTabPage> = listOf(
    // MainTabPage(Home, "主页", AppIcons.Home, AppIcons.HomeFilled) { HomeScreen(it) }, // HomeScreen: issue 6
    // MainTabPage(Follow, "关注", AppIcons.Group, AppIcons.GroupFilled) { FollowScreen(it) }, // FollowScreen missing
    // MainTabPage(HotList, "热榜", AppIcons.Whatshot, AppIcons.WhatshotFilled) { HotListScreen(it) }, // HotListScreen missing
    // MainTabPage(Daily, "日报", AppIcons.Newspaper, AppIcons.NewspaperFilled) { DailyScreen(it) }, // DailyScreen missing
    // MainTabPage(MyCollections, "收藏", AppIcons.Bookmarks, AppIcons.BookmarksFilled) { CollectionScreen(it) }, // CollectionScreen missing
    // MainTabPage(OnlineHistory, "历史", AppIcons.History, AppIcons.HistoryFilled) { HistoryScreen(it) }, // HistoryScreen missing
    // MainTabPage(Account, "账号", AppIcons.ManageAccounts, AppIcons.ManageAccountsFilled) { AccountSettingsScreen(it) }, // AccountSettingsScreen missing
)

/** The tab a fresh install starts on when no start tab is stored; [Account] only while no tab is listed. */
internal val defaultStartDestination: TopLevelDestination =
    allMainTabPages.firstOrNull()?.bottomDestination ?: Account
