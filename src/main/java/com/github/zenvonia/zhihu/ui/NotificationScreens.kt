/*
 * Holds the notification screens and the account row that leads to them. The list screen shows
 * each kind of notification the settings allow, with its unread count, followed by a paged list of
 * private message threads. The timeline screen pages through one kind, and the settings screen
 * switches kinds on or off. The list screen and the account row each hold their own
 * `NotificationViewModel`, and both reload the unread state on every resume, so changes made
 * elsewhere appear on return. Every name in `notificationEntryTitles` must have an icon in
 * `notificationEntryIcons`, since rows look icons up with `getValue`, which throws for a missing
 * key.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Notification
import com.github.zenvonia.zhihu.navigation.resolveContent
import com.github.zenvonia.zhihu.notification.NotificationSettingsStore
import com.github.zenvonia.zhihu.viewmodel.formatArticleDateTime
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Shared by the top bars of all three screens.
 */
private val notificationBackIcon: @Composable () -> Unit = { Icon(AppIcons.ArrowBack, "返回") }
/**
 * Keyed by notification kind name, the same names that `notificationEntryTitles` uses.
 */
private val notificationEntryIcons = mapOf(
    "comment" to AppIcons.Comment,
    "vote_thank" to AppIcons.ThumbUp,
    "follow" to AppIcons.PersonAdd,
    "invite" to AppIcons.ContactSupport,
)

/**
 * The notification list: each kind of notification the settings show, with its unread count,
 * opening its timeline (invitations to answer their own), then the private message threads, each
 * opening the thread. Counts and threads are read again whenever the screen comes back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationScreen() {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val settings: NotificationSettingsStore = koinInject()
    val scope = rememberCoroutineScope()
    // Created without a key, so it is a separate instance from the keyed one in
    // `NotificationsAccountRow`.
    val viewModel: NotificationViewModel = viewModel { NotificationViewModel() }
    // Only kinds switched on in the settings store are listed, in the key order of
    // `notificationEntryTitles`.
    var shownEntries by remember { mutableStateOf(notificationEntryTitles.keys.filter(settings::isEntryShown)) }

    LifecycleResumeEffect(viewModel) {
        // Recomputed on resume, so a switch flipped in the settings screen is reflected after
        // navigating back.
        shownEntries = notificationEntryTitles.keys.filter(settings::isEntryShown)
        // `loadHead` runs in a launched coroutine, while `refresh` is called directly; both run
        // again on every resume.
        scope.launch { viewModel.loadHead(environment) }
        viewModel.refresh(environment)
        // Nothing is started that needs stopping on pause.
        onPauseOrDispose { }
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("通知") },
            navigationIcon = { IconButton(onClick = { navigator.onNavigateBack() }, content = notificationBackIcon) },
            actions = {
                IconButton(
                    onClick = { navigator.onNavigate(Notification.NotificationSettings()) },
                    modifier = Modifier.testTag("notification_settings"),
                ) { Icon(AppIcons.Settings, "通知设置") }
            },
        )
        LazyColumn(Modifier.fillMaxSize().testTag("notification_list")) {
            // Rows are keyed by kind name; `getValue` on the titles cannot miss, because every
            // shown name comes from that map's keys.
            items(shownEntries, key = { it }) { name ->
                val title = notificationEntryTitles.getValue(name)
                val unread = viewModel.unreadCount(name)
                ListItem(
                    headlineContent = { Text(title) },
                    leadingContent = { Icon(notificationEntryIcons.getValue(name), null) },
                    trailingContent = if (unread > 0) {
                        { Text("$unread 条未读", color = MaterialTheme.colorScheme.primary) }
                    } else {
                        // A null slot removes the trailing text, so kinds with no unread items
                        // show no count.
                        null
                    },
                    modifier = Modifier.fillMaxWidth().testTag("notification_entry_$name").clickable {
                        // Invitations go to a screen of their own; every other kind opens the
                        // shared timeline with its name and title.
                        navigator.onNavigate(if (name == "invite") Notification.Invitations else Notification.Entry(name, title))
                    },
                )
            }
            // A fixed key keeps this header stable between the entry rows and the message rows.
            item(key = "messages") {
                Text(
                    "私信",
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
                )
            }
            items(viewModel.allData, key = { it.stableId }) { message ->
                val peer = viewModel.peerOf(message)
                // Messages with no peer draw nothing, but still take part in the paging check
                // below.
                if (peer != null) {
                    ListItem(
                        headlineContent = { Text(peer.name) },
                        supportingContent = { Text(message.content, maxLines = 1) },
                        leadingContent = { Icon(AppIcons.Chat, null) },
                        modifier = Modifier.fillMaxWidth().testTag("notification_thread_${peer.id}").clickable {
                            navigator.onNavigate(Notification.Message(peer.id, peer.name, peer.avatarUrl))
                        },
                    )
                }
                // Reaching the last loaded message while more remain triggers one load. The effect
                // is keyed on the list size, so it fires once per page; with 20 messages, the 20th
                // asks for more, and after the list grows to 40, the 40th asks again.
                if (message == viewModel.allData.last() && !viewModel.isEnd) {
                    LaunchedEffect(viewModel.allData.size) { viewModel.loadMore(environment) }
                }
            }
            // Any error message is shown as a final item under the list.
            viewModel.errorMessage?.let { message ->
                item(key = "error") {
                    Text(message, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}

/**
 * One kind of notification ([entryName]), newest first; unread ones in bold. An entry opens what
 * it is about: the answer or article voted on or replied to, the question one is invited to
 * answer, the new follower.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationTimelineScreen(entryName: String, title: String) {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    // The key includes the kind, so each kind keeps its own view model and loaded pages.
    val viewModel = viewModel(key = "notification_$entryName") { NotificationTimelineViewModel(entryName) }

    LaunchedEffect(entryName) {
        // The first page loads only when nothing is loaded yet, so returning to this screen keeps
        // earlier pages and scroll data.
        if (viewModel.allData.isEmpty()) viewModel.loadMore(environment)
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(title) },
            navigationIcon = { IconButton(onClick = { navigator.onNavigateBack() }, content = notificationBackIcon) },
        )
        LazyColumn(Modifier.fillMaxSize().testTag("notification_timeline")) {
            items(viewModel.allData, key = { it.id }) { notification ->
                val destination = notification.target?.link?.let(::resolveContent)
                ListItem(
                    overlineContent = { Text(formatArticleDateTime(notification.createdTime)) },
                    headlineContent = {
                        Text(
                            notification.actors.joinToString("、") { it.text } + " " + notification.action,
                            fontWeight = if (notification.isRead) null else FontWeight.Bold,
                        )
                    },
                    supportingContent = {
                        Column {
                            notification.target?.let { Text(it.text, style = MaterialTheme.typography.titleSmall) }
                            // The excerpt line is skipped when the excerpt is empty.
                            if (notification.excerpt.isNotEmpty()) Text(notification.excerpt)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().testTag("notification_${notification.id}")
                        .clickable(enabled = destination != null) { destination?.let(navigator::onNavigate) },
                )
                // Paging works the same way as the message list: the last row asks for more once
                // per list size until the view model reports the end.
                if (notification == viewModel.allData.last() && !viewModel.isEnd) {
                    LaunchedEffect(viewModel.allData.size) { viewModel.loadMore(environment) }
                }
            }
            // The empty text appears only when nothing has loaded, no load is running and there is
            // no error, so it does not flash while the first page loads.
            if (viewModel.allData.isEmpty() && !viewModel.isLoading && viewModel.errorMessage == null) {
                item(key = "empty") { Text("暂无通知", Modifier.padding(16.dp)) }
            }
            viewModel.errorMessage?.let { message ->
                item(key = "error") {
                    Text(message, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}

/**
 * Which kinds of notification the notification list shows and counts as unread. [setting] names
 * the kind to highlight, as the settings search opens it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsScreen(setting: String) {
    val navigator = LocalNavigator.current
    val store: NotificationSettingsStore = koinInject()
    // The model is built from the Koin-provided store, so switches here change the same store that
    // the list screen reads on resume.
    val model = viewModel { NotificationSettingsModel(store) }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("通知设置") },
            navigationIcon = { IconButton(onClick = { navigator.onNavigateBack() }, content = notificationBackIcon) },
        )
        Text(
            "在通知页显示并计入未读",
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        notificationEntryTitles.forEach { (name, title) ->
            ListItem(
                headlineContent = { Text(title) },
                leadingContent = { Icon(notificationEntryIcons.getValue(name), null) },
                trailingContent = {
                    Switch(checked = model.shown[name] != false, onCheckedChange = { model.setShown(name, it) })
                },
                colors = if (name == setting) {
                    // Only the row whose name equals `setting` is highlighted; any other value,
                    // including one that matches no kind, highlights nothing.
                    ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
                } else {
                    ListItemDefaults.colors()
                },
                modifier = Modifier.fillMaxWidth().testTag("notification_setting_$name"),
            )
        }
    }
}

/**
 * The account tab's way to the notification list, with the unread count of the kinds shown; read
 * again whenever the tab comes back.
 */
@Composable
fun NotificationsAccountRow() {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val settings: NotificationSettingsStore = koinInject()
    val scope = rememberCoroutineScope()
    // The key gives this row its own instance, separate from the one the list screen creates
    // without a key.
    val viewModel: NotificationViewModel = viewModel(key = "notification_unread") { NotificationViewModel() }

    LifecycleResumeEffect(viewModel) {
        // Only the head is reloaded here, without the message refresh that the list screen also
        // performs.
        scope.launch { viewModel.loadHead(environment) }
        onPauseOrDispose { }
    }

    // The total is computed by the view model with the settings store passed in; at zero, the
    // plain icon shows and the count is hidden.
    val unread = viewModel.unreadTotal(settings)
    ListItem(
        headlineContent = { Text("通知") },
        leadingContent = { Icon(if (unread > 0) AppIcons.NotificationsUnread else AppIcons.Notifications, null) },
        trailingContent = if (unread > 0) {
            { Text("$unread 条未读", color = MaterialTheme.colorScheme.primary) }
        } else {
            null
        },
        modifier = Modifier.fillMaxWidth().testTag("account_notifications").clickable { navigator.onNavigate(Notification) },
    )
}
