/*
 * Renders the reading session's bar from one snapshot of controller.state: a title and status
 * line, previous, play or pause, next, a speed menu, a queue toggle and stop, with every playback
 * change sent back to the controller. Opening the queue also shows a button for the preferences
 * editor. The editor saves each edit to settings and sends ContentReadingService an
 * ACTION_PREFERENCES command. The queue and preferences flags can be passed in as MutableState so
 * a caller can open or read them, while the speed menu's flag stays local.
 */
package com.github.zenvonia.zhihu.reading

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.ui.playNextAction
import com.github.zenvonia.zhihu.ui.playPreviousAction
import com.github.zenvonia.zhihu.ui.stopAction
import com.github.zenvonia.zhihu.ui.togglePlayPauseAction
import org.koin.compose.koinInject

/**
 * The speeds offered in the menu. A current speed not in this list, such as 1.75f, still labels
 * the button, but no menu item gets the current-speed icon, because the match uses exact float
 * equality.
 */
private val READING_SPEEDS = listOf(0.75f, 1f, 1.25f, 1.5f, 2f)

/**
 * The reading session's controls: what is read, previous, play or pause, next, speed, the queue
 * (a tap on an item reads it, 朗读设置 chooses what is read of each) and stop.
 */
@Composable
fun ReadingPlayerBar(
    controller: ReadingPlayerController,
    modifier: Modifier = Modifier,
    showQueueState: MutableState<Boolean> = remember { mutableStateOf(false) },
    showPreferencesState: MutableState<Boolean> = remember { mutableStateOf(false) },
) {
    // Every child below reads this same snapshot, so the buttons, labels and queue agree within
    // one composition.
    val state = controller.state.value
    var showSpeeds by remember { mutableStateOf(false) }
    // Delegated to the hoisted state, so toggling here also changes the caller's MutableState.
    var showQueue by showQueueState
    var showPreferences by showPreferencesState
    Surface(modifier = modifier.fillMaxWidth().testTag("reading_player_bar"), tonalElevation = 3.dp) {
        Column {
            // showPreferences is not reset when the queue closes, so an editor left open shows
            // again the next time the queue is opened.
            if (showQueue) {
                TextButton(
                    onClick = { showPreferences = !showPreferences },
                    modifier = Modifier.testTag("reading_preferences"),
                    content = ComposableSingletonsReadingPlayerBar.preferencesButtonContent,
                )
                // Composed only while open. Each change inside it is saved at once, with no
                // confirm step.
                if (showPreferences) ReadingPreferencesEditor()
                // Caps the list at 240dp, so a long queue scrolls inside the bar rather than
                // pushing the controls off screen.
                LazyColumn(Modifier.heightIn(max = 240.dp)) {
                    // Each row is keyed by the item's "type:id" key, and lazy lists need unique
                    // keys, so the queue should not hold the same content twice.
                    items(
                        count = state.queue.size,
                        key = ReadingQueueItemKey({ _, item -> item.key }, state.queue),
                        contentType = ReadingQueueItemContentType(state.queue),
                    ) { index ->
                        ReadingQueueItemsContent(state.queue, state) { at, _ -> controller.playAt(at) }(this, index)
                    }
                }
            }
            Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Empty when currentIndex is outside the queue, for example -1 before a
                    // session, because currentItem uses getOrNull.
                    Text(
                        state.currentItem?.displayTitle.orEmpty(),
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        readingStatusText(state),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Disabled at index 0 and also at -1, when no item is current.
                IconButton(
                    onClick = playPreviousAction(controller),
                    enabled = state.currentIndex > 0,
                    content = ComposableSingletonsReadingPlayerBar.previousIcon,
                )
                // Loading counts as active, so the pause icon already shows while an item's text
                // is being fetched.
                IconButton(onClick = togglePlayPauseAction(controller)) {
                    if (state.isActivelyPlaying) Icon(AppIcons.Pause, "暂停") else Icon(AppIcons.PlayArrow, "播放")
                }
                // Enabled only before the last item. With 3 items and index 2 it is off, and with
                // an empty queue lastIndex is -1, so it is always off.
                IconButton(
                    onClick = playNextAction(controller),
                    enabled = state.currentIndex < state.queue.lastIndex,
                    content = ComposableSingletonsReadingPlayerBar.nextIcon,
                )
                Box {
                    TextButton(onClick = { showSpeeds = true }) { Text(speedLabel(state.playbackSpeed)) }
                    DropdownMenu(expanded = showSpeeds, onDismissRequest = { showSpeeds = false }) {
                        READING_SPEEDS.forEach { speed ->
                            DropdownMenuItem(
                                text = { Text(speedLabel(speed)) },
                                onClick = {
                                    showSpeeds = false
                                    controller.setPlaybackSpeed(speed)
                                },
                                trailingIcon =
                                    ComposableSingletonsReadingPlayerBar.currentSpeedIcon
                                        .takeIf { speed == state.playbackSpeed },
                            )
                        }
                    }
                }
                // Toggles the hoisted queue flag, which shows or hides the preferences button and
                // the queue list above this row.
                IconButton(
                    onClick = { showQueue = !showQueue },
                    content = ComposableSingletonsReadingPlayerBar.queueIcon,
                )
                IconButton(
                    onClick = stopAction(controller),
                    content = ComposableSingletonsReadingPlayerBar.stopIcon,
                )
            }
        }
    }
}

/**
 * What is read of each item: the fields, a custom template and the transition, kept in settings;
 * the session reads the next item with them.
 */
@Composable
private fun ReadingPreferencesEditor() {
    // The preferences are loaded once when the editor enters composition. They are not read again
    // from settings while it stays shown.
    val context = LocalContext.current
    val settings: SettingsStore = koinInject()
    var preferences by remember { mutableStateOf(loadReadingPreferences(settings)) }
    // Each edit, including every keystroke in the two text fields, updates the local copy, writes
    // the settings and sends the service a preferences command.
    val update = { changed: ReadingPreferences ->
        preferences = changed
        saveReadingPreferences(settings, changed)
        context.startService(ContentReadingService.commandIntent(context, ContentReadingService.ACTION_PREFERENCES))
    }
    Column(Modifier.padding(horizontal = 16.dp)) {
        // Rows exist only for the selected fields, in their order. A checkbox adds its field to
        // enabledFields or removes it.
        preferences.selectedFields.forEach { field ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = field in preferences.enabledFields,
                    onCheckedChange = { on ->
                        update(preferences.copy(enabledFields = if (on) preferences.enabledFields + field else preferences.enabledFields - field))
                    },
                    modifier = Modifier.testTag("reading_field_${field.name}"),
                )
                Text(field.displayName)
            }
        }
        OutlinedTextField(preferences.customTemplate, { update(preferences.copy(customTemplate = it)) }, label = { Text("自定义模板") })
        OutlinedTextField(preferences.transitionText, { update(preferences.copy(transitionText = it)) }, label = { Text("切换提示") })
    }
}

/**
 * 1f gives "1.0", which becomes "1x". 1.25f gives "1.25x" and 0.75f gives "0.75x", since only a
 * trailing ".0" is removed.
 */
private fun speedLabel(speed: Float): String = speed.toString().removeSuffix(".0") + "x"

private fun readingStatusText(state: ReadingPlayerState): String {
    // The position counts from 1. With index 2 of 5 it reads "3/5", and an idle state with index
    // -1 and an empty queue gives "0/0".
    val position = "${state.currentIndex + 1}/${state.queue.size}"
    return when (state.status) {
        ReadingPlaybackStatus.Idle -> ""
        ReadingPlaybackStatus.Initializing -> "正在准备语音引擎"
        ReadingPlaybackStatus.Loading -> "正在加载 $position"
        ReadingPlaybackStatus.Playing -> "正在朗读 $position"
        // A paused state shows its error message when there is one, otherwise the position.
        ReadingPlaybackStatus.Paused -> state.errorMessage ?: "已暂停 $position"
        ReadingPlaybackStatus.Error -> state.errorMessage ?: "朗读出错"
    }
}
