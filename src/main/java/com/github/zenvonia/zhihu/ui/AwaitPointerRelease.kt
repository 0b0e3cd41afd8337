package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** Waits for a press, then until no pointer is pressed any more. */
internal suspend fun AwaitPointerEventScope.awaitPointerRelease() {
    // Initial pass with requireUnconsumed false sees the press even when children consume it.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var event = awaitPointerEvent(PointerEventPass.Final)
    // Ends once every pointer is up.
    while (event.changes.any { it.pressed }) {
        event = awaitPointerEvent(PointerEventPass.Final)
    }
}
