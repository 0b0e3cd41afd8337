/*
 * Runs the highlight sequence for one settings item by animating a shared alpha value. The target
 * item may first be scrolled into view, then pulses and fades out, while any other item fades
 * straight to zero. Each animateTo suspends until it finishes, so the steps run strictly one after
 * another.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/**
 * Must be called from a coroutine. Cancelling that coroutine stops the sequence partway and leaves
 * alpha wherever it was. With a requester, the target sequence takes about 4200ms (200 + 4 × 200 +
 * 200 + 2000 + 1000) plus the scroll time.
 */
suspend fun highlightAnimation(
    isTarget: Boolean,
    bringIntoViewRequester: BringIntoViewRequester?,
    highlightAlpha: Animatable<Float, AnimationVector1D>
) {
    if (isTarget) {
        // With a null requester there is neither a scroll nor the 200ms wait, and the pulse starts
        // at once.
        bringIntoViewRequester?.let { requester ->
            // 延迟 200ms 后滚动到此项
            delay(200)
            requester.bringIntoView()
        }
        // 2次渐亮渐暗，停留在渐亮到4成
        repeat(2) {
            // -> 40%
            highlightAlpha.animateTo(
                targetValue = 0.4f,
                animationSpec = tween(durationMillis = 200, easing = LinearEasing),
            )
            // 40% -> 10%
            highlightAlpha.animateTo(
                targetValue = 0.1f,
                animationSpec = tween(durationMillis = 200, easing = LinearEasing),
            )
        }
        // 最后一次渐亮到4成
        highlightAlpha.animateTo(
            targetValue = 0.4f,
            animationSpec = tween(durationMillis = 200),
        )
        // 停留 2 秒
        delay(2000)
        // 缓慢降低亮度到 0
        highlightAlpha.animateTo(
            targetValue = 0f,
            animationSpec = tween(
                durationMillis = 1000,
                easing = FastOutSlowInEasing,
            ),
        )
    } else {
        // 非目标项快速淡出
        highlightAlpha.animateTo(
            targetValue = 0f,
            animationSpec = tween(durationMillis = 500),
        )
    }
}
