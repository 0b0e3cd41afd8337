/*
 * Resets the overscroll Animatable to zero at once, without animating back.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapOverscrollToZeroOnPreScroll(overscrollOffset: Animatable<Float, AnimationVector1D>) {
    // snapTo cancels any animation already running on it.
    overscrollOffset.snapTo(0f)
}
