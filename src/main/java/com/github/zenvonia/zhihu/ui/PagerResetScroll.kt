/*
 * Animates the main pager back to its first page using the motion scheme's default spatial spec.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MotionScheme

internal class PagerResetScroll(
    private val mainPagerState: PagerState,
    private val motion: MotionScheme,
) {
    suspend operator fun invoke() {
        mainPagerState.animateScrollToPage(
            0,
            animationSpec = motion.defaultSpatialSpec(),
        )
    }
}
