package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.abs

private class SwipeBackAwaiter(
    private val onSwipeBackState: State<() -> Any?>,
) {
    // An extension function type can't be a supertype, so this is a member extension instead.
    suspend fun AwaitPointerEventScope.invoke() {
        // The down is tracked even if a child has already consumed it.
        val firstDown = awaitFirstDown(requireUnconsumed = false)
        // At least 96dp, or a quarter of the width if that is larger. On a 480dp-wide view that is
        // 120dp.
        val swipeBackThreshold = maxOf(96.dp.toPx(), size.width * 0.25f)
        var horizontalIntent = false

        do {
            val event = awaitPointerEvent()
            // A second pointer ends tracking.
            val change = event.changes.singleOrNull() ?: break
            if (change.id != firstDown.id || change.isConsumed) break

            val swipeOffset = change.position - firstDown.position
            if (!horizontalIntent && swipeOffset.getDistance() > viewConfiguration.touchSlop) {
                // Only a clearly rightward, mostly horizontal drag counts as a swipe back
                if (swipeOffset.x <= abs(swipeOffset.y) * 1.5f) break
                horizontalIntent = true
            }
            if (horizontalIntent) {
                // Once intent is fixed, consuming the change keeps children from also handling the
                // drag.
                change.consume()
            }

            // Swipe back fires only on release, never mid-drag.
            if (!change.pressed) {
                if (horizontalIntent && swipeOffset.x >= swipeBackThreshold) {
                    onSwipeBackState.value.invoke()
                }
                break
            }
        } while (true)
    }
}

/** A rightward swipe over this content calls [onSwipeBack] (the latest one passed). */
@Composable
internal fun Modifier.swipeBack(onSwipeBack: () -> Any?): Modifier {
    val awaiter = SwipeBackAwaiter(rememberUpdatedState(onSwipeBack))
    return pointerInput(Unit) { awaitEachGesture { with(awaiter) { invoke() } } }
}
