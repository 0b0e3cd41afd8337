/*
 * Handles taps on the image viewer. A double tap animates with a tween either back to the layout's
 * reset scale or to double that scale, capped, around the tap. A single tap either dismisses the
 * viewer or toggles its controls. Both gestures start from the displayed scale and translation,
 * worked out from the shared states and any running animation job. The double tap then writes into
 * the same scale, translation, job and interaction states and launches its animation in the given
 * scope.
 */
package org.lorrevex.markdown.compose

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.math.abs
import kotlin.math.max
import kotlin.ranges.coerceAtMost

internal class MarkdownImageViewerTapHandler(
    private val active: Boolean,
    private val layout: MarkdownImageViewerLayout?,
    private val hasUserInteracted: MutableState<Boolean>,
    private val animationJob: MutableState<Job?>,
    private val scale: MutableFloatState,
    private val translation: MutableState<Offset>,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val onToggleControls: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When inactive or without a layout, no tap detector is installed, so taps do nothing.
        if (!active) return
        val currentLayout = layout ?: return

        // On a double tap, the displayed values are read while the old job is still referenced.
        // The job is then cancelled and the values are written into state, so the new animation
        // starts from what was on screen.
        detectTapGestures(
            onDoubleTap = { position ->
                val currentScale = displayedScale(
                    userModifiedTransform = hasUserInteracted,
                    animationJob = animationJob,
                    scale = scale,
                    layout = currentLayout
                )
                val currentTranslation = displayedTranslation(
                    userModifiedTransform = hasUserInteracted,
                    animationJob = animationJob,
                    translation = translation,
                    layout = currentLayout
                )

                animationJob.value?.cancel()
                animationJob.value = null
                scale.floatValue = currentScale
                translation.value = currentTranslation
                hasUserInteracted.value = true

                if (abs(currentScale - currentLayout.resetScale) > 0.05f) {
                    // If the scale is more than 0.05 away from the reset scale, the double tap
                    // returns to it. A long image keeps a position computed from the tap. Any
                    // other image returns to baseOrigin.
                    val targetTranslation = if (currentLayout.isLongImage) {
                        // Passes the tap position and a point with the tap's x at the viewport's
                        // vertical middle.
                        val longImageTranslation = calculateMarkdownImageViewerScaledTranslation(
                            currentTranslation,
                            currentScale,
                            currentLayout.resetScale,
                            position,
                            Offset(position.x, currentLayout.viewportSize.height / 2f)
                        )
                        // The result is clamped for the reset scale, the scale it will be shown
                        // at.
                        clampMarkdownImageViewerTranslation(longImageTranslation, currentLayout, currentLayout.resetScale)
                    } else {
                        currentLayout.baseOrigin
                    }

                    animateTransform(
                        scope = scope,
                        scale = scale,
                        translation = translation,
                        animationJob = animationJob,
                        targetScale = currentLayout.resetScale,
                        targetTranslation = targetTranslation,
                        useTween = true,
                        initialScale = currentScale,
                        initialTranslation = currentTranslation
                    )
                } else {
                    // With resetScale 1, the target is 2 unless MarkdownImageViewerMaximumScale is
                    // lower. If resetScale already exceeds that maximum, the cap becomes
                    // resetScale itself, so the target is never below it.
                    val targetScale = (currentLayout.resetScale * 2f).coerceAtMost(max(MarkdownImageViewerMaximumScale, currentLayout.resetScale))
                    // The tap position is passed as both points.
                    val zoomTranslation = calculateMarkdownImageViewerScaledTranslation(
                        currentTranslation,
                        currentScale,
                        targetScale,
                        position,
                        position
                    )
                    // The zoomed translation is clamped for the target scale, not the current one.
                    animateTransform(
                        scope = scope,
                        scale = scale,
                        translation = translation,
                        animationJob = animationJob,
                        targetScale = targetScale,
                        targetTranslation = clampMarkdownImageViewerTranslation(zoomTranslation, currentLayout, targetScale),
                        useTween = true,
                        initialScale = currentScale,
                        initialTranslation = currentTranslation
                    )
                }
            },
            onTap = { position ->
                val currentScale = displayedScale(
                    userModifiedTransform = hasUserInteracted,
                    animationJob = animationJob,
                    scale = scale,
                    layout = currentLayout
                )
                val currentTranslation = displayedTranslation(
                    userModifiedTransform = hasUserInteracted,
                    animationJob = animationJob,
                    translation = translation,
                    layout = currentLayout
                )
                val imageRect = Rect(
                    left = currentTranslation.x,
                    top = currentTranslation.y,
                    right = currentTranslation.x + currentLayout.baseSize.width * currentScale,
                    bottom = currentTranslation.y + currentLayout.baseSize.height * currentScale
                )

                if (markdownImageViewerHasDesktopNavigation && !imageRect.contains(position)) {
                    // The image rectangle starts at the translation and spans baseSize times
                    // scale. With translation (10,20), base 100x50 and scale 2, it covers 10..210
                    // by 20..120. A tap at (250,60) falls outside and dismisses, but only when
                    // desktop navigation is on.
                    onDismiss()
                } else {
                    // Taps inside the image, and any tap when desktop navigation is off, toggle
                    // the controls.
                    onToggleControls()
                }
            }
        )
    }
}
