/*
 * Sets the overscroll Animatable to the given offset at once, with no animation; snapTo cancels
 * any animation still running on it.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapOverscrollOnPostScroll(overscrollOffset: Animatable<Float, AnimationVector1D>, newOffset: Float) {
    overscrollOffset.snapTo(newOffset)
}
