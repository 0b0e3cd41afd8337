/*
 * Suspends until the pager's scroll animation reaches the given page index.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun animatePagerToPage(state: PagerState, index: Int) {
    state.animateScrollToPage(index)
}
