/*
 * Runs a vertical decay fling that starts at currentY with the given velocity. Each frame clamps y
 * to the bounds and stores it back in currentY, then writes it with the x held in currentX into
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

internal suspend fun flingY(
    currentY: Ref.FloatRef,
    velocityY: Float,
    decay: DecayAnimationSpec<Float>,
    bounds: MarkdownImageViewerTranslationBounds,
    currentX: Ref.FloatRef,
    translation: MutableState<Offset>
) {
    AnimationState(currentY.element, velocityY).animateDecay(
        decay,
        sequentialAnimation = false
    ) {
        // coerceIn throws if minY is greater than maxY. With bounds -200..0, a decayed value of 40
        // stores 0.
        currentY.element = value.coerceIn(bounds.minY, bounds.maxY)
        // x is read from currentX on every frame, so a change another animation makes there shows
        // up in the next offset.
        translation.value = Offset(currentX.element, currentY.element)

        // Stop the decay once it runs past the bounds.
        if (value != currentY.element) {
            cancelAnimation()
        }
    }
}
