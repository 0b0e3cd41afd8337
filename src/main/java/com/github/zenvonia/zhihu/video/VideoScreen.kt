/*
 * Shows a video by id. The view model loads its info once, and until a playable URL is known a
 * black box shows a spinner or the error text. Once a URL is known, an ExoPlayer is built for it,
 * released when it leaves composition, and handed to InAppVideoPlayer. The player's screenshot and
 * download callbacks launch in this screen's coroutine scope. The system bars stay hidden while
 * the view effect is active.
 */
package com.github.zenvonia.zhihu.video

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.Video
import com.github.zenvonia.zhihu.platform.rememberUserMessageSink
import com.github.zenvonia.zhihu.ui.components.AppLoadingIndicator
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch

/**
 * A video full screen (system bars hidden until it is left): its info is loaded, then it plays in
 * [InAppVideoPlayer], which can save the current frame or download the video.
 */
@Composable
fun VideoScreen(video: Video) {
    val context = LocalContext.current
    val view = LocalView.current
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val userMessages = rememberUserMessageSink()
    val scope = rememberCoroutineScope()
    val viewModel: VideoViewModel = viewModel { VideoViewModel(video.videoId) }

    // The null check stops a retained view model from loading again when this effect runs anew.
    LaunchedEffect(Unit) {
        if (viewModel.info == null) viewModel.load(environment)
    }
    DisposableEffect(view) {
        // Without an Activity context the controller is null and the bars stay as they are.
        // SystemBarsRestorer is the effect's dispose result.
        val insets = (context as? Activity)?.window?.let { WindowCompat.getInsetsController(it, view) }
        insets?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insets?.hide(WindowInsetsCompat.Type.systemBars())
        SystemBarsRestorer(insets)
    }

    val info = viewModel.info
    val playUrl = info?.playUrl
    if (info != null && playUrl != null) {
        // Keyed on playUrl, so a different URL builds a new player, and the effect below releases
        // the old one.
        val player = remember(playUrl) {
            ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(playUrl))
                prepare()
                playWhenReady = true
            }
        }
        DisposableEffect(player) { onDispose { player.release() } }
        InAppVideoPlayer(
            player = player,
            title = info.title,
            onBack = navigator::onNavigateBack,
            onScreenshot = { scope.launch { saveVideoFrame(userMessages, playUrl, player.currentPosition, context) } },
            onDownload = {
                scope.launch {
                    // The extension is the URL's last dot segment without its query, cut to four
                    // characters. For example, id 42 with ".../v.mp4?a=1" gives "mp4?a=1", then
                    // "mp4", so the file is named "zhihu_42.mp4".
                    val name = "zhihu_${video.videoId}.${playUrl.substringAfterLast('.').substringBefore('?').take(4)}"
                    downloadVideo(userMessages, environment.httpClient(), playUrl, name, context)
                }
            },
        )
    } else {
        Box(Modifier.fillMaxSize().background(Color.Black).testTag("video_screen"), contentAlignment = Alignment.Center) {
            val error = viewModel.errorMessage
            if (error != null) Text(error, color = Color.White) else AppLoadingIndicator()
        }
    }
}
