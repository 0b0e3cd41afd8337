/*
 * Turns pointer input into pinch-zoom and pan of an image viewer, writing scale and translation
 * into Compose state objects that the caller supplies and shares. Each gesture is read event by
 * event. The first transforming event cancels any running animation and seeds the state with the
 * currently displayed scale and translation. Later events update that state from the centroid
 * movement and the zoom factor. A single-finger drag at reset scale that turns out horizontal is
 * never consumed. After a transform, a single-finger gesture tries a fling, and the transform is
 * settled when several fingers were used or the fling is not started.
 */
package org.lorrevex.markdown.compose

import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.math.abs

internal class MarkdownImageViewerGestureHandler(
    private val active: Boolean,
    private val layout: MarkdownImageViewerLayout?,
    private val allowHorizontalPageSwipe: Boolean,
    private val minimumScale: Float,
    private val scaleState: MutableFloatState,
    private val hasUserInteractedState: MutableState<Boolean>,
    private val animationJobState: MutableState<Job?>,
    private val translationState: MutableState<Offset>,
    private val lastGestureAnchorState: MutableState<Offset?>,
    private val density: Density,
    private val scope: CoroutineScope,
    private val decay: DecayAnimationSpec<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When the handler is inactive or has no layout, it returns without awaiting any gesture,
        // so every event passes through untouched.
        if (!active) return
        val currentLayout = layout ?: return
        // These locals are recreated for each gesture, so the intent decision and the finger count
        // never carry over from the previous touch.
        awaitEachGesture {
            val velocityTracker = VelocityTracker()
            var accumulatedPan = Offset.Zero
            var isTransformInProgress = false
            var hasMultipleFingers = false
            var horizontalIntentDecided = false
            var horizontalIntent = false

            while (true) {
                val event = awaitPointerEvent()
                // A count below two includes zero, which is the case for the release event.
                val isSingleFinger = event.changes.count { it.pressed } < 2
                if (isSingleFinger) {
                    // Once a second finger has been down, dropping back to one finger ends the
                    // gesture, so the remaining finger does not start a pan. Velocity is only
                    // sampled from events with a single finger.
                    if (hasMultipleFingers) break
                    event.changes
                        .firstOrNull { changeRecord -> changeRecord.pressed }
                        ?.let { velocityTracker.addPosition(it.uptimeMillis, it.position) }
                } else {
                    hasMultipleFingers = true
                }

                val previousCentroid = event.calculateCentroid(useCurrent = false)
                val currentCentroid = event.calculateCentroid(useCurrent = true)
                val zoom = event.calculateZoom()
                if (
                    previousCentroid == Offset.Unspecified ||
                    currentCentroid == Offset.Unspecified ||
                    (zoom == 1f && currentCentroid == previousCentroid)
                ) {
                    // Events without centroid movement or zoom change nothing; they only end the
                    // loop when every pointer is up.
                    if (event.changes.none { it.pressed }) break
                    continue
                }

                // Before the transform starts, the value comes from displayedScale, so a gesture
                // that interrupts an animation continues from what is on screen; after that, the
                // state holds the live value.
                val activeScale = if (isTransformInProgress) {
                    scaleState.floatValue
                } else {
                    displayedScale(
                        userModifiedTransform = hasUserInteractedState,
                        animationJob = animationJobState,
                        scale = scaleState,
                        layout = currentLayout,
                    )
                }

                val deltaCentroid = currentCentroid - previousCentroid
                // A single-finger drag at reset scale is left to the pager once it turns out horizontal.
                if (!horizontalIntent && !horizontalIntentDecided) {
                    // Accumulated pan counts only while one finger is down, nothing is zooming and
                    // the scale is within 0.01 of resetScale. For example, a pan of (12, 5) past
                    // touchSlop marks the drag horizontal, while (3, 10) decides it is not.
                    if (
                        allowHorizontalPageSwipe &&
                        !hasMultipleFingers &&
                        zoom == 1f &&
                        abs(activeScale - currentLayout.resetScale) < 0.01f
                    ) {
                        accumulatedPan += deltaCentroid
                        if (accumulatedPan.getDistance() < viewConfiguration.touchSlop) {
                            if (event.changes.none { it.pressed }) break
                            continue
                        }
                        horizontalIntent = abs(accumulatedPan.x) > abs(accumulatedPan.y)
                        horizontalIntentDecided = !horizontalIntent
                    } else {
                        // Any multi-finger, zooming or scaled gesture, or a disabled page swipe,
                        // skips the horizontal check for the rest of the gesture.
                        horizontalIntentDecided = true
                    }
                }
                // A horizontal drag stays unconsumed until release, so an enclosing pager can
                // receive it.
                if (horizontalIntent) {
                    if (event.changes.none { it.pressed }) break
                    continue
                }

                val startTranslation = if (isTransformInProgress) {
                    translationState.value
                } else {
                    displayedTranslation(
                        userModifiedTransform = hasUserInteractedState,
                        animationJob = animationJobState,
                        translation = translationState,
                        layout = currentLayout,
                    )
                }

                // This runs once per gesture. The animation is cancelled and the state is seeded
                // before the first update, so the new translation is computed from what was
                // displayed.
                if (!isTransformInProgress) {
                    animationJobState.value?.cancel()
                    animationJobState.value = null
                    scaleState.floatValue = activeScale
                    translationState.value = startTranslation
                    hasUserInteractedState.value = true
                    isTransformInProgress = true
                }
                // The last centroid is kept so settleTransform can use it as its pointer location.
                lastGestureAnchorState.value = currentCentroid

                // For example, a zoom of 1.1 at scale 2 targets 2.2 before coercion against
                // minimumScale.
                val newScale = coerceMarkdownImageViewerGestureScale(
                    targetScale = zoom * activeScale,
                    minimumScale = minimumScale,
                )
                // The previous centroid is the origin and the current centroid the focal point.
                // Multi-finger results stay unclamped until the settle step at the end.
                val nextTranslation = calculateMarkdownImageViewerScaledTranslation(
                    translation = startTranslation,
                    previousScale = activeScale,
                    nextScale = newScale,
                    origin = previousCentroid,
                    focalPoint = currentCentroid,
                ).let { calculated ->
                    if (hasMultipleFingers) {
                        calculated
                    } else {
                        clampMarkdownImageViewerTranslation(
                            translation = calculated,
                            layout = currentLayout,
                            scale = newScale,
                        )
                    }
                }

                translationState.value = nextTranslation
                scaleState.floatValue = newScale
                // Only moved changes are consumed, so parent scroll handlers do not also act on
                // this movement.
                event.changes
                    .filter { it.positionChanged() }
                    .forEach { it.consume() }

                if (event.changes.none { it.pressed }) break
            }

            // Nothing runs at the end unless a transform happened. startFling receives the
            // velocity sampled from single-finger events, and settleTransform runs when it returns
            // false.
            if (
                isTransformInProgress &&
                (
                    hasMultipleFingers ||
                        !startFling(
                            minimumScale = minimumScale,
                            density = this@MarkdownImageViewerGestureHandler.density,
                            scope = scope,
                            userModifiedTransform = hasUserInteractedState,
                            animationJob = animationJobState,
                            scale = scaleState,
                            translation = translationState,
                            decaySpec = decay,
                            layout = currentLayout,
                            tracker = velocityTracker,
                        )
                    )
            ) {
                settleTransform(
                    minimumScale = minimumScale,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    pointerLocation = lastGestureAnchorState,
                    scope = scope,
                    layout = currentLayout,
                )
            }
        }
    }
}
