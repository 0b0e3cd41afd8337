/*
 * Handles taps on the video. A tap toggles the controls, or shows the lock hint when locked. A
 * double tap toggles play and pause. A long press plays at 2x until the finger lifts.
 */
package com.github.zenvonia.zhihu.video

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.state.PlaybackSpeedState

internal class TapGestureHandler(
    private val locked: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val speed: PlaybackSpeedState,
    private val fastForwarding: MutableState<Boolean>,
    private val lockHintVisible: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = if (!locked.value) {
                { Util.handlePlayPauseButtonAction(player) }
            } else {
                // Passing null instead of an empty lambda turns off double-tap detection, so a
                // single tap is reported at once without waiting for a second one.
                null
            },
            onLongPress = if (!locked.value) {
                {
                    speed.temporarilyOverrideSpeedWith(2f)
                    fastForwarding.value = true
                }
            } else {
                null
            },
            onPress = {
                tryAwaitRelease()
                if (fastForwarding.value) {
                    // onPress runs for every press, so speed is restored only when a long press
                    // set the flag. Clearing the flag also lets the drag handler seek again.
                    speed.restoreOverriddenSpeed()
                    fastForwarding.value = false
                }
            },
            onTap = {
                if (locked.value) {
                    lockHintVisible.value = true
                } else {
                    controlsVisible.value = !controlsVisible.value
                }
            },
        )
    }
}
