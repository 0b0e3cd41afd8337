/*
 * Runs a horizontal decay fling that starts at currentX with the given velocity. Each frame clamps
 * x to the bounds and stores it back in currentX, then writes it with the y held in currentY into
 * translation.
 */
package org.lorrevex.markdown.compose

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceIn

internal suspend fun flingX(
    currentX: Ref.FloatRef,
    velocityX: Float,
    decay: DecayAnimationSpec<Float>,
    bounds: MarkdownImageViewerTranslationBounds,
    currentY: Ref.FloatRef,
    translation: MutableState<Offset>
) {
    AnimationState(currentX.element, velocityX).animateDecay(
        decay,
        sequentialAnimation = false
    ) {
        // coerceIn throws if minX is greater than maxX. With bounds -100..0, a decayed value of
        // -130 stores -100.
        currentX.element = value.coerceIn(bounds.minX, bounds.maxX)
        // y is read from currentY on every frame, so a change another animation makes there shows
        // up in the next offset.
        translation.value = Offset(currentX.element, currentY.element)

        // Stop the decay once it runs past the bounds.
        if (value != currentX.element) {
            cancelAnimation()
        }
    }
}
