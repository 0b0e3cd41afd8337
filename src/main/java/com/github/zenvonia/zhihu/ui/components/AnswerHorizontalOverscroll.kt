/*
 * Wraps answer content in a horizontally draggable box so that pulling sideways past a threshold
 * calls the previous or next navigation callback. Each drag callback adds its movement to
 * rawDragAmount, passes the sum through dampedOverscrollOffset, and snaps the shared
 * horizontalOffset Animatable to the result. The content and any optional neighbour pages all read
 * that one offset when they are placed. When the drag ends, the final offset decides whether to
 * navigate; otherwise the offset animates back to zero with the theme's fast spatial spec.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.onSizeChanged
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun AnswerHorizontalOverscroll(
    canGoPrevious: Boolean,
    canGoNext: Boolean,
    onNavigatePrevious: () -> Unit,
    onNavigateNext: () -> Unit,
    previousContent: (@Composable () -> Unit)?,
    nextContent: (@Composable () -> Unit)?,
    answerSwitchSensitivity: Float = DEFAULT_ANSWER_SWITCH_SENSITIVITY,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val feedback = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Converted from dp using the current density, so 300 dp at density 2 is 600 px.
    val maxOverscrollPx = with(density) { MAX_HORIZONTAL_OVERSCROLL_DP.dp.toPx() }
    // The dp threshold is divided by the normalized sensitivity, so a normalized value of 2 gives
    // 23 dp, which is 69 px at density 3.
    val triggerThresholdPx = with(density) {
        (HORIZONTAL_TRIGGER_THRESHOLD_DP / normalizedAnswerSwitchSensitivity(answerSwitchSensitivity)).dp.toPx()
    }
    // One Animatable drives all three child offsets. It is read inside offset lambdas, so a change
    // only re-places the children.
    val horizontalOffset = remember { Animatable(0f) }
    val settleAnimation = rememberUpdatedState(MaterialTheme.motionScheme.fastSpatialSpec<Float>())
    // Read the same way, so a switch navigates from the answer shown now.
    val currentOnNavigatePrevious = rememberUpdatedState(onNavigatePrevious)
    val currentOnNavigateNext = rememberUpdatedState(onNavigateNext)
    // Makes the haptic fire once per threshold crossing rather than on every drag event past it.
    val hasTriggeredHaptic = remember { mutableStateOf(false) }
    // The undamped sum of drag deltas; the visible offset is derived from it, not accumulated from
    // itself.
    val rawDragAmount = remember { mutableFloatStateOf(0f) }
    // Stays 0 until the first measure, so before that the neighbour pages sit at the same position
    // as the content.
    val contentWidthPx = remember { mutableFloatStateOf(0f) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clipToBounds()
            .onSizeChanged { contentWidthPx.floatValue = it.width.toFloat() }
            .pointerInput(canGoPrevious, canGoNext, triggerThresholdPx) {
                detectHorizontalDragGestures(
                    onHorizontalDrag = { _, dragAmount ->
                        val current = horizontalOffset.value
                        val pullingRight = dragAmount > 0f && canGoPrevious
                        val pullingLeft = dragAmount < 0f && canGoNext
                        val sameDirection = (current > 0f && dragAmount > 0f) || (current < 0f && dragAmount < 0f)
                        val reversing = (current > 0f && dragAmount < 0f) || (current < 0f && dragAmount > 0f)

                        if (pullingRight || pullingLeft || sameDirection || reversing) {
                            rawDragAmount.floatValue += dragAmount
                            // A sum that crosses into a disallowed side resets to zero; with
                            // canGoNext false, a sum of 10 followed by a delta of -30 gives -20,
                            // which becomes 0.
                            if ((rawDragAmount.floatValue > 0f && !canGoPrevious) ||
                                (rawDragAmount.floatValue < 0f && !canGoNext)
                            ) {
                                rawDragAmount.floatValue = 0f
                            }
                            val newValue = dampedOverscrollOffset(
                                rawDragAmount.floatValue,
                                maxOverscrollPx,
                                HORIZONTAL_DAMPING_FACTOR,
                            )
                            // snapTo suspends, so it runs in the composition scope; the drag
                            // callback itself is not suspending.
                            scope.launch {
                                horizontalOffset.snapTo(newValue)
                            }

                            if (!hasTriggeredHaptic.value && abs(newValue) >= triggerThresholdPx) {
                                hasTriggeredHaptic.value = true
                                feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            }

                            // Re-arms the haptic when the pull drops back below the threshold, so
                            // crossing it again vibrates again.
                            if (hasTriggeredHaptic.value && abs(newValue) < triggerThresholdPx) {
                                hasTriggeredHaptic.value = false
                            }
                        }
                    },
                    onDragStart = {
                        rawDragAmount.floatValue = 0f
                        hasTriggeredHaptic.value = false
                    },
                    onDragCancel = {
                        rawDragAmount.floatValue = 0f
                        hasTriggeredHaptic.value = false
                        scope.launch { horizontalOffset.animateTo(0f, settleAnimation.value) }
                    },
                    onDragEnd = {
                        val offset = horizontalOffset.value
                        val shouldSwitchRight = abs(offset) >= triggerThresholdPx && offset > 0f
                        val shouldSwitchLeft = abs(offset) >= triggerThresholdPx && offset < 0f
                        var switched = false

                        if (shouldSwitchRight && canGoPrevious) {
                            // After a switch the offset is left where it is rather than animated
                            // back to zero.
                            switched = true
                            currentOnNavigatePrevious.value()
                        } else if (shouldSwitchLeft && canGoNext) {
                            switched = true
                            currentOnNavigateNext.value()
                        }

                        rawDragAmount.floatValue = 0f
                        hasTriggeredHaptic.value = false
                        if (!switched) {
                            scope.launch { horizontalOffset.animateTo(0f, settleAnimation.value) }
                        }
                    },
                )
            },
    ) {
        // Neighbouring pages sit one content width away and follow the overscroll offset.
        if (previousContent != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset {
                        // With a width of 1080 and an offset of 200, this page sits at -880, so
                        // its right-hand 200 px show on the left.
                        IntOffset((horizontalOffset.value - contentWidthPx.floatValue).roundToInt(), 0)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                previousContent()
            }
        }
        if (nextContent != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset {
                        // Mirrors the previous page: an offset of -200 places it at 880, so 200 px
                        // of it show on the right.
                        IntOffset((horizontalOffset.value + contentWidthPx.floatValue).roundToInt(), 0)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                nextContent()
            }
        }
        // Declared last so the Box draws it on top of both neighbour pages.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset {
                    IntOffset(horizontalOffset.value.roundToInt(), 0)
                },
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

private const val HORIZONTAL_TRIGGER_THRESHOLD_DP = 46f
private const val MAX_HORIZONTAL_OVERSCROLL_DP = 300f
/**
 * Passed to dampedOverscrollOffset along with the raw drag sum and the maximum overscroll.
 */
private const val HORIZONTAL_DAMPING_FACTOR = 1.2f
