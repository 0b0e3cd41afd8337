/*
 * Shows one pin from a PinViewModel kept per pin id. An effect loads it once per id and, when a
 * pin came back, records it in the history store. Until the model holds a pin, only a loading line
 * shows. After that the body is rebuilt from the model's Compose state, so a finished like or vote
 * redraws the counts. Every network call runs through runReporting, which turns a failure into a
 * short message instead of letting it escape the coroutine.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Pin
import com.github.zenvonia.zhihu.navigation.resolveContent
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.ShareAction
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import org.koin.compose.koinInject

/**
 * A pin: its author, text, pictures, link card and poll, with like and share.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PinScreen(pin: Pin) {
    val navigator = LocalNavigator.current
    val context = LocalContext.current
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    // The key holds one model per pin id, so opening another pin from the same owner does not
    // reuse this pin's state.
    val model: PinViewModel = viewModel(key = "pin-${pin.id}") { PinViewModel(pin.id) }
    val history: HistoryStorage = koinInject()
    LaunchedEffect(pin.id) {
        // runReporting swallows a failed load, so control still reaches the history check below.
        runReporting(userMessages, "加载失败") { model.load(environment) }
        // Only a pin that is present gets recorded. A failed first load leaves pin null and adds
        // nothing; a failed reload keeps the pin from an earlier success, which still counts.
        if (model.pin != null) history.add(pin)
    }
    val singletons = ComposableSingletonsPinScreen

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("想法") },
                navigationIcon = {
                    IconButton(onClick = { navigator.onNavigateBack() }) {
                        singletons.getBackIcon()()
                    }
                },
                actions = {
                    IconButton(onClick = { context.runShareAction(ShareAction.Share, "https://www.zhihu.com/pin/${pin.id}") }) {
                        singletons.getShareIcon()()
                    }
                },
            )
        },
    ) { innerPadding ->
        val current = model.pin
        Column(
            Modifier.padding(innerPadding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Returning from the Column content skips the rest of the body while the pin is null,
            // so the lines below can use current without a null check.
            if (current == null) {
                Text("加载中…")
                return@Column
            }
            // A missing author shows as an empty line instead of failing.
            Text(current.author?.name.orEmpty(), style = MaterialTheme.typography.titleMedium)
            Text(model.text, style = MaterialTheme.typography.bodyLarge)
            model.imageUrls.forEach { url ->
                AsyncImage(model = url, contentDescription = "图片", modifier = Modifier.fillMaxWidth())
            }
            model.linkCard?.let { card ->
                OutlinedCard(
                    Modifier.fillMaxWidth().clickable {
                        // A tap only navigates when the card has a url and resolveContent gives a
                        // destination for it; otherwise the tap does nothing.
                        model.linkUrl?.let(::resolveContent)?.let { navigator.onNavigate(it) }
                    },
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(card.title, style = MaterialTheme.typography.titleSmall)
                        if (card.preview.isNotEmpty()) Text(card.preview, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // The poll card appears only when the pin has a bottom poll with a voting part.
            current.bottomPoll?.voting?.let { poll ->
                OutlinedCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(poll.title, style = MaterialTheme.typography.titleSmall)
                        // Voting is open only when the user has not voted and acceptsVote() also
                        // returns true.
                        val canVote = !poll.isVoted && poll.acceptsVote()
                        poll.options.forEach { option ->
                            val label = if (poll.isVoted || !canVote) {
                                "${option.title}${if (option.isVoted) " ✓" else ""} · ${option.votingCount} 票"
                            } else {
                                option.title
                            }
                            // The button is disabled whenever canVote is false, so the click only
                            // fires on an open poll. A rejected vote surfaces as, for example,
                            // "投票失败: HTTP 403" from the status check in vote.
                            OutlinedButton(
                                onClick = { scope.launch { runReporting(userMessages, "投票失败") { model.vote(environment, option.id) } } },
                                enabled = canVote,
                                modifier = Modifier.fillMaxWidth(),
                            ) { Text(label) }
                        }
                        Text(poll.statusText(), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // Label and count come from model.like, which toggleLike replaces with the site's
            // reply, so the button shows the reply's values once the call returns.
            FilledTonalButton(onClick = { scope.launch { runReporting(userMessages, "操作失败") { model.toggleLike(environment) } } }) {
                Text("${if (model.like.isLiked) "已赞" else "赞"} ${model.like.likeCount}")
            }
        }
    }
}

/** Runs block; a failure other than cancellation becomes a short message. */
private suspend fun runReporting(userMessages: UserMessageSink, title: String, block: suspend () -> Unit) {
    // Cancellation is rethrown, so a coroutine stopped by leaving the screen or by a new pin id
    // ends without a message. Any other exception shows "title: message", and a null message
    // prints as "null".
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        userMessages.showShortMessage("$title: ${e.message}")
    }
}
