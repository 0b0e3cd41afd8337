/*
 * Bridges article reading in Compose to the shared reading player: one function turns the player's
 * observed status into a TtsState, and the other returns a toggler built on that state. The
 * toggler stops the reading service when speaking, ignores taps while in error or setup states,
 * and otherwise builds speech text on the IO dispatcher before starting a one-item article queue
 * on the main thread. Failures are shown to the user, and cancellation is passed on.
 */
package com.github.zenvonia.zhihu.reading

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.github.zenvonia.zhihu.platform.androidSettingsStore
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun rememberArticleTtsState(): TtsState {
    // Collecting the bridge's state makes the caller recompose on every status change.
    val playerState =
        AndroidReadingPlayerBridge.state.collectAsState().value
    // The when covers every status with no else branch, so a new ReadingPlaybackStatus value would
    // have to be mapped here before this compiles.
    return when (playerState.status) {
        ReadingPlaybackStatus.Idle -> TtsState.Ready
        ReadingPlaybackStatus.Initializing -> TtsState.Initializing
        ReadingPlaybackStatus.Loading -> TtsState.LoadingText
        ReadingPlaybackStatus.Playing -> TtsState.Speaking
        ReadingPlaybackStatus.Paused -> TtsState.Paused
        ReadingPlaybackStatus.Error -> TtsState.Error
    }
}

@Composable
fun rememberArticleSpeechToggler(): ArticleSpeechToggler {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val userMessages = rememberUserMessageSink()
    val ttsState = rememberArticleTtsState()
    // ttsState is a key, so each state change builds a new toggler that captures the latest state;
    // without it, taps would check a stale status.
    return remember(context, scope, userMessages, ttsState) {
        object : ArticleSpeechToggler {
            override fun invoke(
                title: String,
                content: String,
            ) {
                // Tapping while speaking sends ACTION_STOP to the service and never restarts
                // playback in the same tap.
                if (ttsState.isSpeaking()) {
                    context.startService(
                        ContentReadingService.commandIntent(
                            context,
                            ContentReadingService.ACTION_STOP,
                        ),
                    )
                    return
                }
                // Taps are ignored while the engine is not usable or is still starting.
                if (ttsState in
                    listOf(TtsState.Error, TtsState.Uninitialized, TtsState.Initializing)
                ) {
                    return
                }
                scope.launch {
                    try {
                        // Build the text off the main thread, then start playback on the main thread
                        withContext(Dispatchers.IO) {
                            val text = articleSpeechText(title, content)
                            withContext(Dispatchers.Main) {
                                // Blank text starts nothing and shows no message.
                                if (text.isNotBlank()) {
                                    // Masking with 0xffffffffL keeps the id in 0..4294967295; a
                                    // hashCode of -1 becomes 4294967295, and the same title always
                                    // gives the same id.
                                    val item =
                                        ReadingQueueItem(
                                            contentType = ReadingContentType.Article,
                                            id =
                                                title.hashCode().toLong() and 0xffffffffL,
                                            title = title,
                                            text = text,
                                        )
                                    // Only the Body field is selected and enabled, and the custom
                                    // template is empty.
                                    AndroidReadingPlayerBridge.start(
                                        context,
                                        ReadingStartRequest(
                                            queue = listOf(item),
                                            preferences =
                                                ReadingPreferences(
                                                    selectedFields = listOf(ReadingTemplateField.Body),
                                                    enabledFields = setOf(ReadingTemplateField.Body),
                                                    schemaVersion = 1,
                                                    customTemplate = "",
                                                ),
                                            playbackSpeed = loadReadingPlaybackSpeed(context.androidSettingsStore()),
                                        ),
                                    )
                                }
                            }
                        }
                    } catch (exception: CancellationException) {
                        // Cancellation is rethrown so that leaving the composition still cancels
                        // the coroutine instead of showing an error.
                        throw exception
                    } catch (exception: Exception) {
                        // Any other failure, from building the text or from starting playback,
                        // appears as a user message with the exception text appended.
                        userMessages.showMessage(
                            "朗读失败：${exception.message}",
                        )
                    }
                }
            }
        }
    }
}
