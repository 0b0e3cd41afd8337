/*
 * Runs an endless pointer loop that turns a mostly vertical drag into a damped overscroll offset.
 * On release, it either fires previous/next navigation or animates the offset back to zero. Events
 * are read in the Initial pass, so this loop sees them before children do, and it consumes only
 * the moves it acts on. The raw drag sum and the haptic flag live in caller-owned state and are
 * reset on each release and new press.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.overscrollPointerLoop(
    overscrollOffset: Animatable<Float, AnimationVector1D>,
    maxOverscrollPx: Float,
    coroutineScope: CoroutineScope,
    hapticFeedback: HapticFeedback,
    rawDragAccumulator: MutableFloatState,
    hasTriggeredHaptic: MutableState<Boolean>,
    currentCanGoPrevious: State<Boolean>,
    currentCanGoNext: State<Boolean>,
    currentTriggerThresholdPx: State<Float>,
    currentOnNavigatePrevious: State<() -> Unit>,
    currentOnNavigateNext: State<() -> Unit>,
    settleMotion: State<FiniteAnimationSpec<Float>>,
) {
    // Accepts the press even if a child has already consumed it; this down's id and position
    // anchor the later direction check.
    var currentPointer = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    rawDragAccumulator.floatValue = 0f
    hasTriggeredHaptic.value = false
    var directionLocked = false

    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val change = event.changes.firstOrNull { it.id == currentPointer.id }
        if (change == null || !change.pressed) {
            // Pointer released: navigate if pulled past the threshold, otherwise settle back
            val finalOffset = overscrollOffset.value
            // A positive offset means pulled down towards previous and a negative one up towards
            // next; e.g. with threshold 100, offset -120 navigates next when allowed, while 80 or
            // -80 settles back.
            val shouldNavigate = abs(finalOffset) >= currentTriggerThresholdPx.value &&
                (
                    (finalOffset > 0f && currentCanGoPrevious.value) ||
                        (finalOffset < 0f && currentCanGoNext.value)
                    )
            if (shouldNavigate) {
                if (finalOffset > 0f) {
                    currentOnNavigatePrevious.value()
                } else {
                    currentOnNavigateNext.value()
                }
            }

            rawDragAccumulator.floatValue = 0f
            hasTriggeredHaptic.value = false

            if (!shouldNavigate) {
                coroutineScope.launch {
                    overscrollOffset.animateTo(0f, settleMotion.value)
                }
            }

            // Suspends until the next press, then clears per-gesture state so the direction must
            // be locked again.
            currentPointer = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            rawDragAccumulator.floatValue = 0f
            hasTriggeredHaptic.value = false
            directionLocked = false
            continue
        }

        // This is the movement since the previous event, not since the press.
        val deltaY = change.positionChange().y
        // Only react once the gesture has moved mostly vertically beyond the touch slop
        if (!directionLocked) {
            // Measured from the initial down, so small moves add up until the slop is passed; e.g.
            // slop 8: dy 12, dx 5 locks, while dy 12, dx 15 keeps waiting.
            val totalDx = change.position.x - currentPointer.position.x
            val totalDy = change.position.y - currentPointer.position.y
            if (abs(totalDy) > viewConfiguration.touchSlop && abs(totalDy) > abs(totalDx)) {
                directionLocked = true
            } else {
                // Moves before the lock are left unconsumed, so children still receive them.
                continue
            }
        }

        val currentOffset = overscrollOffset.value
        val isPullingToPrevious = deltaY > 0f && currentCanGoPrevious.value
        val isPullingToNext = deltaY < 0f && currentCanGoNext.value
        val isResponding = (currentOffset > 0f && deltaY > 0f) || (currentOffset < 0f && deltaY < 0f)
        // A drag back towards zero while the offset is nonzero is also captured, so the offset
        // shrinks instead of the content scrolling.
        val shouldConsumeSettlingGesture = (currentOffset > 0f && deltaY < 0f) || (currentOffset < 0f && deltaY > 0f)

        if (isPullingToPrevious || isPullingToNext || isResponding || shouldConsumeSettlingGesture) {
            change.consume()
            rawDragAccumulator.floatValue += deltaY
            // Stops the sum from crossing into a direction that cannot navigate; e.g. raw 30 plus
            // delta -50 gives -20, reset to 0 when next is unavailable.
            if ((rawDragAccumulator.floatValue > 0f && !currentCanGoPrevious.value) ||
                (rawDragAccumulator.floatValue < 0f && !currentCanGoNext.value)
            ) {
                rawDragAccumulator.floatValue = 0f
            }

            val dampedOffset = dampedOverscrollOffset(rawDragAccumulator.floatValue, maxOverscrollPx, DAMPING_FACTOR)
            // snapTo suspends, so it runs in a launched coroutine rather than blocking event
            // handling.
            coroutineScope.launch {
                overscrollOffset.snapTo(dampedOffset)
            }

            // Vibrates once when the damped offset first reaches the threshold.
            if (!hasTriggeredHaptic.value && abs(dampedOffset) >= currentTriggerThresholdPx.value) {
                hasTriggeredHaptic.value = true
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            }
            // Re-arms the haptic after dropping back below the threshold, so crossing it again
            // vibrates again.
            if (hasTriggeredHaptic.value && abs(dampedOffset) < currentTriggerThresholdPx.value) {
                hasTriggeredHaptic.value = false
            }
        }
    }
}
