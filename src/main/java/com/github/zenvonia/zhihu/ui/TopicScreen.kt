/*
 * Shows a topic page backed by a TopicViewModel kept per topic id. A header item carries the
 * counts and actions, and the feed below it is paged in by effects that the last row and an
 * empty-feed row start. A failed detail load reaches the user as a short message instead of
 * crashing the screen.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Topic
import com.github.zenvonia.zhihu.navigation.WritePin
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.ShareAction
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * A topic: its name, introduction and counts, follow, share and "发想法" (a pin about it), then its
 * feed of answers and pins, read a page at a time.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopicScreen(topic: Topic) {
    val navigator = LocalNavigator.current
    val context = LocalContext.current
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // The key keeps each topic's view model separate, and the route's name fills the title until
    // the detail response supplies one.
    val model: TopicViewModel = viewModel(key = "topic-${topic.id}") {
        TopicViewModel(topic.id).apply { name = topic.name }
    }
    // Restarts only when the topic id changes. Cancellation is rethrown, so leaving the screen
    // mid-load ends the coroutine quietly instead of showing a failure message.
    LaunchedEffect(topic.id) {
        try {
            model.loadTopicDetail(environment)
            // Back from the pin editor the feed is read again, so a published pin shows.
            if (model.feed.isNotEmpty()) model.refresh(environment)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            userMessages.showShortMessage("加载失败: ${e.message}")
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(model.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = { navigator.onNavigateBack() }, content = topicBackIcon) },
                actions = {
                    IconButton(
                        onClick = { context.runShareAction(ShareAction.Share, "https://www.zhihu.com/topic/${topic.id}") },
                        content = topicShareIcon,
                    )
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.padding(innerPadding).fillMaxSize()) {
            item {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(model.name, style = MaterialTheme.typography.titleLarge)
                    if (model.introduction.isNotEmpty()) {
                        Text(model.introduction, style = MaterialTheme.typography.bodyMedium)
                    }
                    Text("${model.followerCount} 关注者 · ${model.questionCount} 问题")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Sends the opposite of the current state, read at click time. The button
                        // style follows isFollowing once the model updates it.
                        val onFollow: () -> Unit = {
                            scope.launch { model.setTopicFollowing(environment, !model.isFollowing, userMessages) }
                        }
                        if (model.isFollowing) {
                            OutlinedButton(onClick = onFollow) { Text("已关注") }
                        } else {
                            Button(onClick = onFollow) { Text("关注话题") }
                        }
                        // The pin editor gets the topic's id and its current name, which may still
                        // be the route's name if the detail has not arrived.
                        OutlinedButton(
                            onClick = { navigator.onNavigate(WritePin(topicId = topic.id, topicName = model.name)) },
                            content = ideaButtonText,
                        )
                    }
                }
            }
            // Each page that extends the list brings a new last row with a new index, so that
            // row's effect asks for the next page. loadMore itself ignores calls while loading or
            // after the end.
            itemsIndexed(model.feed, key = { _, item -> feedStableKey(item) }) { index, item ->
                if (index == model.feed.lastIndex) {
                    LaunchedEffect(index) { model.loadMore(environment) }
                }
                topicFeedItem(item)
            }
            // With no feed, this row starts the first page once. It shows the error if there is
            // one, otherwise the end notice, otherwise a loading notice.
            if (model.feed.isEmpty()) {
                item {
                    LaunchedEffect(Unit) { model.loadMore(environment) }
                    Text(model.errorMessage ?: if (model.isEnd) "暂无内容" else "加载中…", Modifier.padding(16.dp))
                }
            }
        }
    }
}
