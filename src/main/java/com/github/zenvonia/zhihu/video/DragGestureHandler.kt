/*
 * Turns a horizontal drag on the video into a relative seek. While the finger moves, the offset is
 * written to the shared seek-preview state. On release, the player jumps by that offset. The drag
 * is ignored when the screen is locked, or when a long-press fast-forward is active as the drag
 * starts.
 */
package com.github.zenvonia.zhihu.video

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal class DragGestureHandler(
    private val locked: MutableState<Boolean>,
    private val fastForwarding: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val seekPreview: MutableLongState,
    private val controlsVisible: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The lock is read once per run of this handler, so locking during a drag does not stop
        // that drag.
        if (locked.value) return

        var dragDistance = 0f
        var canSeek = false
        detectHorizontalDragGestures(
            onDragStart = {
                dragDistance = 0f
                canSeek = !fastForwarding.value
            },
            onDragEnd = {
                val duration = player.duration
                if (canSeek && duration > 0) {
                    // The preview is an offset, so it is added to the current position. For
                    // example, at 10 s with a preview of -15000 ms the target is -5000, which is
                    // clamped to 0.
                    val newPosition = (player.currentPosition + seekPreview.longValue).coerceIn(0, duration)
                    player.seekTo(newPosition)
                    controlsVisible.value = true
                }
                seekPreview.longValue = 0L
            },
            onDragCancel = {
                seekPreview.longValue = 0L
            },
            onHorizontalDrag = { change, dragAmount ->
                if (canSeek) {
                    // Consuming the change marks the movement as handled for other pointer
                    // handlers.
                    change.consume()
                    dragDistance += dragAmount
                    // A drag across the full width seeks by 15 seconds
                    seekPreview.longValue = ((dragDistance / size.width) * 15000f).toLong()
                }
            },
        )
    }
}
