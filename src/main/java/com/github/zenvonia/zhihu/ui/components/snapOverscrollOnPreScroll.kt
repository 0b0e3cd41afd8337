/*
 * Jumps the overscroll Animatable straight to newOffset with no animation.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapOverscrollOnPreScroll(overscrollOffset: Animatable<Float, AnimationVector1D>, newOffset: Float) {
    // snapTo suspends and first cancels any animation still running on it.
    overscrollOffset.snapTo(newOffset)
}
