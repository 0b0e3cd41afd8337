package com.github.zenvonia.zhihu.reading

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Between the screens and [ContentReadingService]: the service publishes its state here, and a
 * start request waits here until the service takes it (a request does not fit in an Intent).
 */
object AndroidReadingPlayerBridge {
    private val mutableState = MutableStateFlow(ReadingPlayerState())
    val state: StateFlow<ReadingPlayerState> = mutableState.asStateFlow()

    @Volatile
    private var pendingRequest: ReadingStartRequest? = null

    fun start(
        context: Context,
        request: ReadingStartRequest,
    ) {
        pendingRequest = request
        context.startService(ContentReadingService.commandIntent(context, ContentReadingService.ACTION_START))
    }

    internal fun takePendingRequest(): ReadingStartRequest? = pendingRequest.also { pendingRequest = null }

    internal fun publish(state: ReadingPlayerState) {
        mutableState.value = state
    }
}

/** Sends each command to the reading service. */
private class AndroidReadingPlayerController(
    private val context: Context,
    override val state: State<ReadingPlayerState>,
) : ReadingPlayerController {
    override fun start(request: ReadingStartRequest) = AndroidReadingPlayerBridge.start(context, request)

    override fun playAt(index: Int) = send(ContentReadingService.ACTION_PLAY_AT) { putExtra(ContentReadingService.EXTRA_INDEX, index) }

    override fun stop() = send(ContentReadingService.ACTION_STOP)

    override fun playNext() = send(ContentReadingService.ACTION_NEXT)

    override fun playPrevious() = send(ContentReadingService.ACTION_PREVIOUS)

    override fun togglePlayPause() = send(ContentReadingService.ACTION_TOGGLE)

    override fun setPlaybackSpeed(speed: Float) =
        send(ContentReadingService.ACTION_SPEED) { putExtra(ContentReadingService.EXTRA_SPEED, speed) }

    private fun send(
        action: String,
        extras: Intent.() -> Unit = {},
    ) {
        context.startService(ContentReadingService.commandIntent(context, action).apply(extras))
    }
}

@Composable
fun rememberReadingPlayerController(): ReadingPlayerController {
    val context = LocalContext.current.applicationContext
    val state = AndroidReadingPlayerBridge.state.collectAsState()
    return remember(context, state) { AndroidReadingPlayerController(context, state) }
}
