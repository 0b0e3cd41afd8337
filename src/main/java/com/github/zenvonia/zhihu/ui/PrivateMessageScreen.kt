/*
 * Shows the thread with one peer from a PrivateMessageViewModel kept per peer id, and lets the
 * user send text. The first page loads when the screen opens with no messages. Each later page is
 * requested when the last item of the list is composed, until the model reports the end. The list
 * is drawn reversed, so the first element of allData sits at the bottom and paging extends it
 * upward. Sending runs in the screen's scope, and the field clears only on success.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Notification
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch

/**
 * A private message thread with one person, newest at the bottom; older messages load on
 * scrolling up. The send button stays off while the text is blank.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivateMessageScreen(route: Notification.Message) {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // Keyed by peer, so each conversation keeps its own messages and paging position.
    val viewModel = viewModel(key = "private_message_${route.peerId}") { PrivateMessageViewModel(route.peerId) }
    val singletons = ComposableSingletonsPrivateMessageScreen
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }

    LaunchedEffect(route.peerId) {
        // The empty check stops a model that already has messages, for instance after coming back
        // to this screen, from loading its first page again.
        if (viewModel.allData.isEmpty()) viewModel.loadMore(environment)
    }

    Column(Modifier.fillMaxSize().imePadding()) {
        TopAppBar(
            title = { Text(route.name.ifEmpty { "私信" }) },
            navigationIcon = {
                IconButton(
                    onClick = { navigator.onNavigateBack() },
                    content = singletons.getBackIcon(),
                )
            },
        )
        // reverseLayout puts item 0 at the bottom and starts the list scrolled there.
        LazyColumn(Modifier.weight(1f).fillMaxWidth().testTag("private_message_thread"), reverseLayout = true) {
            items(viewModel.allData, key = { it.stableId }) { message ->
                val mine = message.sender?.id != route.peerId
                Box(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart,
                ) {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Text(message.content, Modifier.padding(10.dp))
                    }
                }
                // The last element of allData is drawn at the top, and composing it asks for the
                // next page. Keying on the size runs the load once per list length. A page that
                // adds messages moves the trigger to a new last item; a page that adds none does
                // not retry.
                if (message == viewModel.allData.last() && !viewModel.isEnd) {
                    LaunchedEffect(viewModel.allData.size) { viewModel.loadMore(environment) }
                }
            }
            // The error item comes after the messages, so with the reversed layout it shows above
            // them at the top.
            viewModel.errorMessage?.let { message ->
                item(key = "error") {
                    Text(message, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                }
            }
        }
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The emoji button is shown disabled and has no action.
            IconButton(onClick = {}, enabled = false, content = singletons.getEmojiIcon())
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                placeholder = singletons.getMessagePlaceholder(),
                modifier = Modifier.weight(1f).testTag("private_message_input"),
            )
            // sending is set before the coroutine starts. This disables the button at once, so a
            // second tap cannot send the same text twice.
            IconButton(
                onClick = {
                    sending = true
                    scope.launch {
                        // runCatching turns any exception, cancellation included, into false. A
                        // failure therefore only shows "发送失败" and keeps the typed text.
                        val sent = runCatching { viewModel.send(environment, text) }.getOrDefault(false)
                        if (sent) text = "" else userMessages.showShortMessage("发送失败")
                        // Reset on both paths, so the button comes back after a failure too.
                        sending = false
                    }
                },
                enabled = text.isNotBlank() && !sending,
                modifier = Modifier.testTag("private_message_send"),
                content = singletons.getSendIcon(),
            )
        }
    }
}
