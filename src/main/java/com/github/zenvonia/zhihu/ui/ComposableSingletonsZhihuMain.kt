/*
 * Keeps composable lambdas in one object, so each is created once and every read of a property
 * returns the same instance. Most properties are navigation destination bodies. Each one receives
 * the NavBackStackEntry from the navigation host and decodes its arguments with toRoute into a
 * typed route class. It then passes that route, or one field of it, to a screen composable. The
 * others are small pieces of the creation action, such as icons and a label, and wrappers that
 * forward their parameters unchanged to another composable.
 */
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

internal object ComposableSingletonsZhihuMain {
    val sentenceSimilarityTestScreen: @Composable () -> Unit = {
        SentenceSimilarityTestScreen()
    }
    /**
     * The dismiss callback is passed straight through, so the caller decides what closing the
     * screen does.
     */
    val nlpKeywordManagementScreen: @Composable (() -> Unit) -> Unit = { onDismiss ->
        NLPKeywordManagementScreen(onDismiss)
    }
    /**
     * The type given to toRoute must be the route class this destination was registered with. Here
     * the whole decoded Pin route reaches PinScreen.
     */
    val pinDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PinScreen(it.toRoute<Pin>())
    }
    /**
     * Renders the same icon with the same description as bottomBarCreateIcon.
     */
    val topBarCreateIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.Add, contentDescription = "发布")
    }
    /**
     * Passes a null content description, so accessibility services get no label from this icon
     * itself.
     */
    val creationFabIcon: @Composable (Boolean) -> Unit = {
        Icon(imageVector = AppIcons.Add, contentDescription = null)
    }
    /**
     * Pairs with bottomBarCreateLabel, which shows the same text as this icon's description.
     */
    val bottomBarCreateIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.Add, contentDescription = "发布")
    }
    val bottomBarCreateLabel: @Composable () -> Unit = {
        Text("发布")
    }
    val questionDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { navEntry ->
        QuestionScreen(navEntry.toRoute<Question>())
    }
    val topicDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        TopicScreen(nav.toRoute<Topic>())
    }
    val columnDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        ColumnScreen(nav.toRoute<Column>())
    }
    val followUserUpdatesDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        FollowUserUpdatesScreen(it.toRoute<FollowUserUpdates>())
    }
    val writeAnswerDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WriteAnswerScreen(it.toRoute<WriteAnswer>())
    }
    val writePinDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WritePinScreen(it.toRoute<WritePin>())
    }
    val searchDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SearchScreen(it.toRoute<Search>())
    }
    /**
     * Only the collectionId field of the decoded route reaches the screen, while most other
     * destinations pass the whole route object.
     */
    val collectionContentDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CollectionContentScreen(it.toRoute<CollectionContent>().collectionId)
    }
    val personDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        PeopleScreen(nav.toRoute<Person>())
    }
    val videoDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { nav ->
        VideoScreen(nav.toRoute<Video>())
    }
    /**
     * Opens the notification screen without reading the back stack entry. Per-entry timelines go
     * through the destinations below it.
     */
    val notificationDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        NotificationScreen()
    }
    /**
     * Decodes Notification.Entry and passes its entryName and title to the timeline screen as
     * named arguments.
     */
    val notificationEntryDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        val route = it.toRoute<Notification.Entry>()
        NotificationTimelineScreen(entryName = route.entryName, title = route.title)
    }
    /**
     * Reads nothing from the back stack entry: the entry name and title are fixed. It opens the
     * same timeline screen as notificationEntryDestination, but always with these constant values.
     */
    val inviteNotificationDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        NotificationTimelineScreen(entryName = "invite", title = "邀请回答")
    }
    val privateMessageDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PrivateMessageScreen(it.toRoute<Notification.Message>())
    }
    /**
     * Passes only the setting field of the decoded route. recommendSettingsDestination and
     * systemAndUpdateSettingsDestination follow the same pattern with their own route classes.
     */
    val notificationSettingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStack ->
        NotificationSettingsScreen(backStack.toRoute<Notification.NotificationSettings>().setting)
    }
    /**
     * Destinations like this one take no arguments, so the back stack entry is ignored and the
     * screen needs no route.
     */
    val blockedFeedHistoryDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BlockedFeedHistoryScreen()
    }
    val recommendSettingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStack ->
        ContentFilterSettingsScreen(backStack.toRoute<Account.RecommendSettings>().setting)
    }
    val identityManagementDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        IdentityManagementScreen()
    }
    val systemAndUpdateSettingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStack ->
        SystemAndUpdateSettingsScreen(backStack.toRoute<Account.SystemAndUpdateSettings>().setting)
    }
    val readingSettingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ReadingSettingsScreen()
    }
    val webDavSyncDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        WebDavSyncScreen()
    }
    val settingsSearchDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingsSearchScreen()
    }
    val openSourceLicensesDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        OpenSourceLicensesScreen()
    }
    val developerSettingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        DeveloperSettingsScreen()
    }
    val colorSchemeDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ColorSchemeScreen()
    }
    /**
     * Forwards the visibility flag, the dismiss callback and the holder in the same order. The
     * caller controls showing and hiding through the first two.
     */
    val commentScreen: @Composable (Boolean, () -> Unit, SegmentCommentHolder) -> Unit = { show, onDismiss, holder ->
        CommentScreenComponent(show, onDismiss, holder)
    }
}
