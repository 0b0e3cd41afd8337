package com.github.zenvonia.zhihu.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.CollectionContent
import com.github.zenvonia.zhihu.navigation.Column
import com.github.zenvonia.zhihu.navigation.FollowUserUpdates
import com.github.zenvonia.zhihu.navigation.Notification
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.navigation.Search
import com.github.zenvonia.zhihu.navigation.SegmentCommentHolder
import com.github.zenvonia.zhihu.navigation.Topic
import com.github.zenvonia.zhihu.navigation.Video
import com.github.zenvonia.zhihu.navigation.WriteAnswer
import com.github.zenvonia.zhihu.navigation.WritePin
import com.github.zenvonia.zhihu.ui.subscreens.BlockedFeedHistoryScreen
import com.github.zenvonia.zhihu.ui.subscreens.ColorSchemeScreen
import com.github.zenvonia.zhihu.ui.subscreens.ContentFilterSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.DeveloperSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.IdentityManagementScreen
import com.github.zenvonia.zhihu.ui.subscreens.OpenSourceLicensesScreen
import com.github.zenvonia.zhihu.ui.subscreens.ReadingSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.SettingsSearchScreen
import com.github.zenvonia.zhihu.ui.subscreens.SystemAndUpdateSettingsScreen
import com.github.zenvonia.zhihu.ui.subscreens.WebDavSyncScreen
import com.github.zenvonia.zhihu.video.VideoScreen

/**
 * Each lambda is created once, when this object is first accessed, and the same instance is reused
 * on every later use.
 */
internal object ComposableSingletons {
    val lambda1: @Composable () -> Unit = {
        SentenceSimilarityTestScreen()
    }
    val lambda2: @Composable (() -> Unit) -> Unit = { onDismiss ->
        NLPKeywordManagementScreen(onDismiss)
    }
    /**
     * Each destination decodes its arguments with toRoute; the type argument must match the route
     * type the destination was registered under.
     */
    val lambda3: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PinScreen(it.toRoute<Pin>())
    }
    /**
     * Renders the same icon with the same description as lambda6.
     */
    val lambda4: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.Add, contentDescription = "发布")
    }
    /**
     * The Boolean argument is ignored and there is no content description, so assistive technology
     * does not announce this icon by itself.
     */
    val lambda5: @Composable (Boolean) -> Unit = {
        Icon(imageVector = AppIcons.Add, contentDescription = null)
    }
    val lambda6: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.Add, contentDescription = "发布")
    }
    val lambda7: @Composable () -> Unit = {
        Text("发布")
    }
    val lambda8: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { navEntry ->
        QuestionScreen(navEntry.toRoute<Question>())
    }
    val lambda9: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        TopicScreen(nav.toRoute<Topic>())
    }
    val lambda10: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        ColumnScreen(nav.toRoute<Column>())
    }
    val lambda11: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        FollowUserUpdatesScreen(it.toRoute<FollowUserUpdates>())
    }
    val lambda12: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WriteAnswerScreen(it.toRoute<WriteAnswer>())
    }
    val lambda13: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WritePinScreen(it.toRoute<WritePin>())
    }
    val lambda14: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SearchScreen(it.toRoute<Search>())
    }
    /**
     * Only collectionId reaches the screen; any other field of the route is dropped.
     */
    val lambda15: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CollectionContentScreen(it.toRoute<CollectionContent>().collectionId)
    }
    val lambda16: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        PeopleScreen(nav.toRoute<Person>())
    }
    val lambda17: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        VideoScreen(nav.toRoute<Video>())
    }
    /**
     * Destinations that never call toRoute ignore the back stack entry entirely.
     */
    val lambda18: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        NotificationScreen()
    }
    /**
     * Both entryName and title come from the route, unlike the invite timeline below, which fixes
     * them.
     */
    val lambda19: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val route = it.toRoute<Notification.Entry>()
        NotificationTimelineScreen(entryName = route.entryName, title = route.title)
    }
    /**
     * This destination reads no route arguments; entryName and title are constants here.
     */
    val lambda20: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        NotificationTimelineScreen(entryName = "invite", title = "邀请回答")
    }
    val lambda21: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PrivateMessageScreen(it.toRoute<Notification.Message>())
    }
    /**
     * Only the setting field is forwarded, as in the two settings destinations that follow.
     */
    val lambda22: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStack ->
        NotificationSettingsScreen(backStack.toRoute<Notification.NotificationSettings>().setting)
    }
    val lambda23: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BlockedFeedHistoryScreen()
    }
    val lambda24: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStack ->
        ContentFilterSettingsScreen(backStack.toRoute<Account.RecommendSettings>().setting)
    }
    val lambda25: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        IdentityManagementScreen()
    }
    val lambda26: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStack ->
        SystemAndUpdateSettingsScreen(backStack.toRoute<Account.SystemAndUpdateSettings>().setting)
    }
    val lambda27: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ReadingSettingsScreen()
    }
    val lambda28: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WebDavSyncScreen()
    }
    val lambda29: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingsSearchScreen()
    }
    val lambda30: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        OpenSourceLicensesScreen()
    }
    val lambda31: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        DeveloperSettingsScreen()
    }
    val lambda32: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ColorSchemeScreen()
    }
    /**
     * Passes all three arguments through unchanged and in the same order.
     */
    val lambda33: @Composable (Boolean, () -> Unit, SegmentCommentHolder) -> Unit = { show, onDismiss, holder ->
        CommentScreenComponent(show, onDismiss, holder)
    }
}
