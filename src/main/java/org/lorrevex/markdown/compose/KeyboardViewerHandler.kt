/*
 * Handles key-down events in the image viewer, returning true when a key was handled so the event
 * stops there. The class is itself the key handler function. Every action receives the shared
 * mutable viewer state: scale, translation, the user-interaction flag and the running animation
 * job. Keyboard zoom and reset are animated around the viewport centre. Arrow keys first try
 * switching images and otherwise pan by a fixed pixel distance.
 */
package org.lorrevex.markdown.compose

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Keyboard shortcuts for the image viewer: Escape closes, +/= and -/_ zoom around the viewport
 * center, 0 resets, and arrow keys either switch images (at default width) or pan.
 */
internal class KeyboardViewerHandler(
    private val active: Boolean,
    private val onDismiss: () -> Unit,
    private val isAtDefaultWidth: Boolean,
    private val canGoPrevious: Boolean,
    private val onPrevious: () -> Unit,
    private val keyboardPanDistancePx: Float,
    private val canGoNext: Boolean,
    private val onNext: () -> Unit,
    private val viewportSizeState: MutableState<IntSize>,
    private val layout: MarkdownImageViewerLayout,
    private val minimumScale: Float,
    private val hasUserInteractedState: MutableState<Boolean>,
    private val animationJobState: MutableState<Job?>,
    private val scaleState: MutableFloatState,
    private val translationState: MutableState<Offset>,
    private val scope: CoroutineScope,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down events are acted on, so one press triggers one action rather than one for
        // press and one for release. Returning false leaves the event to other handlers.
        if (!active || event.type != KeyEventType.KeyDown) return false
        // The focal point is read from state on every event, so it follows resizes; an 800x600
        // viewport gives (400, 300).
        val viewportCenter = Offset(
            viewportSizeState.value.width / 2f,
            viewportSizeState.value.height / 2f,
        )

        // Branches are tested top to bottom and the first match wins, so the arrow-key navigation
        // branches must stay above the pan branches for the same keys.
        return when {
            event.key == Key.Escape -> {
                onDismiss()
                true
            }

            // Matching the produced character rather than the physical key means either '+' or '='
            // zooms in, whichever one the layout and modifiers yield.
            event.utf16CodePoint == '+'.code || event.utf16CodePoint == '='.code -> {
                zoomAround(
                    layout = layout,
                    minimumScale = minimumScale,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    scope = scope,
                    focalPoint = viewportCenter,
                    zoomFactor = DESKTOP_KEYBOARD_ZOOM_FACTOR,
                    animate = true,
                )
                true
            }

            // A factor of 0.8 shrinks the scale by a fifth per press, for example 2.0 to 1.6,
            // before zoomAround applies its own limits such as minimumScale.
            event.utf16CodePoint == '-'.code || event.utf16CodePoint == '_'.code -> {
                zoomAround(
                    layout = layout,
                    minimumScale = minimumScale,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    scope = scope,
                    focalPoint = viewportCenter,
                    zoomFactor = 0.8f,
                    animate = true,
                )
                true
            }

            // Resetting is matched by character too, so any key that produces '0' restores the
            // layout's default transform, animated.
            event.utf16CodePoint == '0'.code -> {
                resetTransform(
                    layout = layout,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    scope = scope,
                    animate = true,
                )
                true
            }

            // Left and Right switch images only while the image is at default width and a
            // neighbour exists; otherwise they fall through to the pan branches below.
            event.key == Key.DirectionLeft && isAtDefaultWidth && canGoPrevious -> {
                onPrevious()
                true
            }

            event.key == Key.DirectionRight && isAtDefaultWidth && canGoNext -> {
                onNext()
                true
            }

            // Left pans with a positive x delta and Right with a negative one; Up and Down
            // likewise use positive and negative y, each of size keyboardPanDistancePx.
            event.key == Key.DirectionLeft -> {
                panBy(
                    layout = layout,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    delta = Offset(keyboardPanDistancePx, 0f),
                )
                true
            }

            event.key == Key.DirectionRight -> {
                panBy(
                    layout = layout,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    delta = Offset(-keyboardPanDistancePx, 0f),
                )
                true
            }

            event.key == Key.DirectionUp -> {
                panBy(
                    layout = layout,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    delta = Offset(0f, keyboardPanDistancePx),
                )
                true
            }

            event.key == Key.DirectionDown -> {
                panBy(
                    layout = layout,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    delta = Offset(0f, -keyboardPanDistancePx),
                )
                true
            }

            else -> false
        }
    }
}
