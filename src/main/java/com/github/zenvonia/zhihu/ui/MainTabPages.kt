package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.Daily
import com.github.zenvonia.zhihu.navigation.Follow
import com.github.zenvonia.zhihu.navigation.History
import com.github.zenvonia.zhihu.navigation.Home
import com.github.zenvonia.zhihu.navigation.HotList
import com.github.zenvonia.zhihu.navigation.MyCollections
import com.github.zenvonia.zhihu.navigation.OnlineHistory
import com.github.zenvonia.zhihu.navigation.TopLevelDestination

/**
 * Every top-level tab, in bottom-bar order; the first is the default start tab. A tab joins once
 * its screen exists.
 */
internal val allMainTabPages: List<MainTabPage> = listOf(
    MainTabPage(Home, "主页", AppIcons.Home, AppIcons.HomeFilled) { HomeScreen(it) },
    MainTabPage(Follow, "关注", AppIcons.Group, AppIcons.GroupFilled) { FollowScreen(it) },
    MainTabPage(HotList, "热榜", AppIcons.Whatshot, AppIcons.WhatshotFilled) { HotListScreen(it) },
    MainTabPage(Daily, "日报", AppIcons.Newspaper, AppIcons.NewspaperFilled) { DailyScreen(it) },
    MainTabPage(MyCollections, "收藏", AppIcons.Bookmarks, AppIcons.BookmarksFilled) { CollectionScreen(it) },
    MainTabPage(History, "历史", AppIcons.History, AppIcons.HistoryFilled) { HistoryScreen(it) },
    MainTabPage(OnlineHistory, "在线历史", AppIcons.CloudSync) { OnlineHistoryScreen(it) },
    MainTabPage(Account, "账号", AppIcons.ManageAccounts, AppIcons.ManageAccountsFilled) { AccountSettingScreen(it) },
)

/** The tab a fresh install starts on when no start tab is stored; [Account] only while no tab is listed. */
internal val defaultStartDestination: TopLevelDestination =
    allMainTabPages.firstOrNull()?.bottomDestination ?: Account
