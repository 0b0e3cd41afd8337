package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Listens in the Initial pass, ahead of child handlers, and never returns on its own; it stays
 * suspended until the pointer input coroutine is cancelled.
 */
suspend fun PointerInputScope.awaitTapGestures() {
    awaitPointerEventScope {
        // Each gesture starts with the first pointer
        awaitFirstDown(
            requireUnconsumed = false,
            PointerEventPass.Initial
        )

        // Any gesture starts with at least one down, keep watching events while pointers are down
        while (true) {
            val event: PointerEvent = awaitPointerEvent(PointerEventPass.Initial)
            // Check if no pointers are pressed, if so, try to await next gesture
            if (event.changes.none { it.pressed }) {
                // No pointers are pressed, try to await the next gesture
                awaitFirstDown(
                    requireUnconsumed = false,
                    PointerEventPass.Initial
                )
            } else {
                // There are still pointers pressed, consume all changes of this event
                for (change in event.changes) {
                    // Consuming here in the Initial pass marks the change before descendants see
                    // it, so their handlers observe it as consumed.
                    change.consume()
                }
            }
        }
    }
}
