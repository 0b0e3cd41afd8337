/*
 * Draws an ExoPlayer surface with a transparent gesture layer above it, plus overlays for speed,
 * seek preview, lock and playback controls. All interaction state lives in remembered holders.
 * These are passed by reference to the gesture handlers, which write them, while this composable
 * reads them to choose what to draw. A player listener keeps the play/pause icon in step with the
 * player, and a timed effect hides the lock hint after two seconds.
 */
package com.github.zenvonia.zhihu.video

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.PlayerSurface
import androidx.media3.ui.compose.state.PlaybackSpeedState
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import kotlinx.coroutines.delay

/**
 * The full-screen player over [player]: double tap plays or pauses, a held press plays at 2x, a
 * horizontal drag seeks (the full width is 15 s), a tap shows or hides the controls. The lock
 * turns the gestures off until unlocked; while locked a tap only shows the unlock button.
 */
@Composable
fun InAppVideoPlayer(
    player: ExoPlayer,
    title: String,
    onBack: () -> Unit,
    onScreenshot: () -> Unit,
    onDownload: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The holders are passed as MutableState objects rather than values, so the gesture handlers
    // can change them and recomposition follows.
    val locked = remember { mutableStateOf(false) }
    val fastForwarding = remember { mutableStateOf(false) }
    val lockHintVisible = remember { mutableStateOf(false) }
    val controlsVisible = remember { mutableStateOf(true) }
    // Signed seek offset in milliseconds; zero hides the preview text.
    val seekPreview = remember { mutableLongStateOf(0L) }
    // Held without observe(): media3-ui-compose's state observers need media3-common-ktx, which is
    // not on the class path. The speed override and the play button below need no observing.
    val speed = remember(player) { PlaybackSpeedState(player) }
    // Keyed on the player, so a new player recomputes the starting value. The listener below
    // updates it on each batch of player events.
    var showPlay by remember(player) { mutableStateOf(Util.shouldShowPlayButton(player)) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                showPlay = Util.shouldShowPlayButton(player)
            }
        }
        player.addListener(listener)
        // Removing the listener on dispose stops a replaced or released player from writing into
        // this state.
        onDispose { player.removeListener(listener) }
    }

    // Keyed on the hint flag, so setting it true starts a 2 s countdown that clears it. Setting it
    // false earlier cancels the running delay.
    LaunchedEffect(lockHintVisible.value) {
        if (lockHintVisible.value) {
            delay(2000)
            lockHintVisible.value = false
        }
    }

    Box(
        modifier
            .fillMaxSize()
            .background(Color.Black)
            .testTag("video_player"),
    ) {
        PlayerSurface(player, Modifier.fillMaxSize())
        // Over the surface, whose view would otherwise take the touches first. Keyed on the lock,
        // so the handlers restart and read it again when it changes.
        Box(
            Modifier
                .matchParentSize()
                .pointerInput(locked.value, TapGestureHandler(locked, player, speed, fastForwarding, lockHintVisible, controlsVisible))
                .pointerInput(locked.value, DragGestureHandler(locked, fastForwarding, player, seekPreview, controlsVisible)),
        )
        // The 2x badge shows exactly while fastForwarding is true, a flag the gesture handlers
        // set.
        AnimatedVisibility(
            visible = fastForwarding.value,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 32.dp).testTag("video_speed_badge"),
            content = ComposableSingletonsInAppVideoPlayer.speedBadge,
        )
        val preview = seekPreview.longValue
        // Shows whole seconds with a sign. For example, -4500 gives the sign "-" and 4500 / 1000 =
        // 4, so the text reads "-4 秒"; the division truncates toward zero.
        if (preview != 0L) {
            Text(
                "${if (preview > 0) "+" else "-"}${kotlin.math.abs(preview) / 1000} 秒",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center).testTag("video_seek_preview"),
            )
        }
        // While locked, only the unlock button can appear, and only when the controls flag or the
        // lock hint is set. The top bar, lock and play buttons are left out.
        if (locked.value) {
            if (controlsVisible.value || lockHintVisible.value) {
                IconButton(
                    onClick = { locked.value = false },
                    modifier = Modifier.align(Alignment.CenterStart).padding(16.dp).testTag("video_unlock"),
                    content = ComposableSingletonsInAppVideoPlayer.unlockBox,
                )
            }
        } else if (controlsVisible.value) {
            Row(
                Modifier.align(Alignment.TopCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.35f)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { Icon(AppIcons.ArrowBack, "返回", tint = Color.White) }
                Text(title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                IconButton(onClick = onScreenshot, modifier = Modifier.testTag("video_screenshot"), content = ComposableSingletonsInAppVideoPlayer.screenshotIcon)
                IconButton(onClick = onDownload, modifier = Modifier.testTag("video_download"), content = ComposableSingletonsInAppVideoPlayer.downloadIcon)
            }
            IconButton(
                onClick = { locked.value = true },
                modifier = Modifier.align(Alignment.CenterStart).padding(16.dp).testTag("video_lock"),
                content = ComposableSingletonsInAppVideoPlayer.lockOpenIcon,
            )
            // handlePlayPauseButtonAction picks play or pause from the player's state, matching
            // the icon chosen by shouldShowPlayButton.
            IconButton(
                onClick = { Util.handlePlayPauseButtonAction(player) },
                modifier = Modifier.align(Alignment.Center).size(64.dp).testTag("video_play_pause"),
            ) {
                Icon(
                    if (showPlay) AppIcons.PlayArrow else AppIcons.Pause,
                    if (showPlay) "播放" else "暂停",
                    Modifier.size(48.dp),
                    Color.White,
                )
            }
        }
    }
}
