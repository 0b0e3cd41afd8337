/*
 * Zooms the image about the pointer position when the mouse wheel scrolls. It passes the same
 * scale, translation, interaction-flag and animation-job state to zoomAround as the keyboard
 * handler does. Each scroll event is clamped and turned into an exponential zoom factor. The zoom
 * is applied without animation, and then the event is consumed.
 */
package org.lorrevex.markdown.compose

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Zooms the image around the pointer position on mouse wheel scroll. */
internal class PointerViewerHandler(
    private val active: Boolean,
    private val layout: MarkdownImageViewerLayout,
    private val minimumScale: Float,
    private val hasUserInteractedState: MutableState<Boolean>,
    private val animationJobState: MutableState<Job?>,
    private val scaleState: MutableFloatState,
    private val translationState: MutableState<Offset>,
    private val scope: CoroutineScope,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When inactive it returns at once, so no pointer events are read or consumed.
        if (!active) return
        awaitPointerEventScope {
            // The loop handles one event per pass and runs until the pointer input coroutine is
            // cancelled.
            while (true) {
                val event = awaitPointerEvent()
                if (event.type != PointerEventType.Scroll) continue
                // Only the first change carries the scroll that is used; an event with no changes
                // is skipped.
                val change = event.changes.firstOrNull() ?: continue
                // Wheel steps are clamped so a single large scroll cannot zoom too far.
                val scrollDelta = -change.scrollDelta.y.coerceIn(
                    minimumValue = -4f,
                    maximumValue = 4f,
                )
                // The clamp runs before the negation, so the exponent stays within -4..4. A zero
                // delta is skipped instead of calling zoomAround with a factor of 1.
                if (scrollDelta == 0f) continue
                // With exponential mapping the steps combine by multiplying: two deltas of 1 give
                // base squared, the same as one delta of 2.
                val factor = DESKTOP_WHEEL_ZOOM_BASE.pow(scrollDelta)
                zoomAround(
                    layout = layout,
                    minimumScale = minimumScale,
                    userModifiedTransform = hasUserInteractedState,
                    animationJob = animationJobState,
                    scale = scaleState,
                    translation = translationState,
                    scope = scope,
                    focalPoint = change.position,
                    zoomFactor = factor,
                    animate = false,
                )
                // Consuming marks the scroll as handled, so other pointer handlers that check for
                // consumption ignore it.
                change.consume()
            }
        }
    }
}
