/*
 * Shows a question from a QuestionFeedViewModel kept per question id, with the route's title as a
 * start value. An effect loads the question once per id, records it in history, and copies the
 * follow state into local state that the follow button and toggleQuestionFollow share. Below a
 * header item, answers are listed from model.allData and paged by loadMore. Paging starts either
 * from the empty-list item or when the last answer is composed. Changing the sort order refreshes
 * the list. Opening an answer first stores a PaginationInfoNavigator built from
 * model.getInitialUrl() for the reader.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.ArticleType
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Question
import com.github.zenvonia.zhihu.navigation.WriteAnswer
import com.github.zenvonia.zhihu.platform.rememberExternalUrlOpener
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.ShareAction
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import com.github.zenvonia.zhihu.viewmodel.PaginationInfoNavigator
import com.github.zenvonia.zhihu.viewmodel.feed.QuestionFeedViewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * A question: its title, detail and counts, a follow button, and its answers in the default order
 * or newest first, read a page at a time; an answer opens in the reader.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuestionScreen(question: Question) {
    val navigator = LocalNavigator.current
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    val model: QuestionFeedViewModel = viewModel(key = "question-${question.questionId}") {
        // The factory, and with it this apply, runs only when the model is first created. The
        // route title therefore fills the top bar while loading and is not written again on
        // recomposition or return.
        QuestionFeedViewModel(question.questionId).apply { title = question.title }
    }
    // Local copies of the follow state, false and 0 until the question loads. Both are handed to
    // toggleQuestionFollow from the follow button.
    val isFollowing = remember { mutableStateOf(false) }
    val followerCount = remember { mutableIntStateOf(0) }
    val history: HistoryStorage = koinInject()
    val switchState: ArticleAnswerSwitchState = koinInject()
    LaunchedEffect(question.questionId) {
        // loadQuestion reports success as a Boolean. On false only a message shows, and the answer
        // list still pages through its own trigger.
        if (model.loadQuestion(environment)) {
            // The history entry takes the model's title after loading in place of the one the
            // route carried.
            history.add(question.copy(title = model.title))
            isFollowing.value = model.isFollowing
            followerCount.intValue = model.followerCount
            // Back from the answer editor the list is read again, so a published answer shows.
            if (model.allData.isNotEmpty()) refreshQuestionFeed(model, environment)
        } else {
            userMessages.showShortMessage("加载失败")
        }
    }
    val singletons = ComposableSingletonsQuestionScreen
    val context = LocalContext.current
    val openExternalUrl = rememberExternalUrlOpener()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(model.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = { navigator.onNavigateBack() }) {
                        singletons.getBackIcon()()
                    }
                },
                actions = {
                    IconButton(onClick = { openExternalUrl("https://www.zhihu.com/question/${question.questionId}/log") }) {
                        singletons.getLogIcon()()
                    }
                    IconButton(onClick = {
                        context.runShareAction(ShareAction.Share, "https://www.zhihu.com/question/${question.questionId}")
                    }) {
                        singletons.getShareIcon()()
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.padding(innerPadding).fillMaxSize()) {
            item {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(model.title, style = MaterialTheme.typography.titleLarge)
                    if (model.detail.isNotEmpty()) {
                        // Tags are stripped with a regex, so "<p>Hi <b>you</b></p>" shows as "Hi
                        // you". Entities such as &amp; are left as written.
                        Text(model.detail.replace(Regex("<[^>]*>"), ""), style = MaterialTheme.typography.bodyMedium)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text("${followerCount.intValue} 关注者")
                        Text("${model.answerCount} 回答")
                    }
                    // One handler serves both follow buttons. Cancellation is rethrown, and any
                    // other failure shows "操作失败: " followed by the exception's message.
                    val onFollow: () -> Unit = {
                        scope.launch {
                            try {
                                toggleQuestionFollow(model, environment, userMessages, isFollowing, followerCount)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                userMessages.showShortMessage("操作失败: ${e.message}")
                            }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The filled button is shown while not following; the outlined "已关注"
                        // button is shown while following. Both run the same toggle.
                        if (isFollowing.value) {
                            OutlinedButton(onClick = onFollow) { Text("已关注") }
                        } else {
                            Button(onClick = onFollow) { Text("关注问题") }
                        }
                        // Passes the title as the model holds it at tap time.
                        OutlinedButton(onClick = { navigator.onNavigate(WriteAnswer(question.questionId, model.title)) }) {
                            Text("写回答")
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each chip pairs the sort key stored on the model with its label.
                        // "default" and "updated" are the two orders offered.
                        listOf(
                            "default" to singletons.getDefaultOrderText(),
                            "updated" to singletons.getLatestOrderText(),
                        ).forEach { (sortBy, label) ->
                            FilterChip(
                                selected = model.sortBy == sortBy,
                                onClick = {
                                    if (model.sortBy != sortBy) {
                                        // Tapping the chip that is already selected does nothing.
                                        // Otherwise the new order is set on the model before
                                        // refreshQuestionFeed is called with it.
                                        model.sortBy = sortBy
                                        refreshQuestionFeed(model, environment)
                                    }
                                },
                                label = label,
                            )
                        }
                    }
                }
                HorizontalDivider()
            }
            itemsIndexed(model.allData) { index, answer ->
                if (index == model.allData.lastIndex) {
                    // Keyed on the index, so the load starts once for each new last answer. When a
                    // page arrives, the trigger moves to the new last index; a page that adds
                    // nothing does not repeat the call.
                    LaunchedEffect(index) { model.loadMore(environment) }
                }
                Column(
                    Modifier.fillMaxWidth()
                        .clickable {
                            // An id that is not a number makes the tap do nothing.
                            answer.id.toLongOrNull()?.let {
                                // The reader steps through this list in its order, as it was paged.
                                switchState.navigator = PaginationInfoNavigator(question.questionId, environment, model.getInitialUrl())
                                // The navigator is stored before navigating, so it is already set
                                // when the Article destination opens.
                                navigator.onNavigate(Article(model.title, ArticleType.Answer, it))
                            }
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                ) {
                    // Shows an empty name when the answer has no author.
                    Text(answer.author?.name.orEmpty(), style = MaterialTheme.typography.titleSmall)
                    Text(answer.excerpt, maxLines = 3, overflow = TextOverflow.Ellipsis)
                    Text("${answer.voteupCount} 赞同 · ${answer.commentCount} 评论", style = MaterialTheme.typography.bodySmall)
                }
                HorizontalDivider()
            }
            // Shown only while there are no answers. This item starts the first page, since no
            // answer row exists yet to trigger it.
            if (model.allData.isEmpty()) {
                item {
                    // Keyed on sortBy, so a changed order that leaves the list empty starts a
                    // fresh load here.
                    LaunchedEffect(model.sortBy) { model.loadMore(environment) }
                    // An error message takes priority over the other states. "暂无回答" shows only
                    // once the model reports the end with nothing loaded; before that the text
                    // reads "加载中…".
                    Text(
                        model.errorMessage ?: if (model.isEnd) "暂无回答" else "加载中…",
                        Modifier.padding(16.dp),
                    )
                }
            }
        }
    }
}
