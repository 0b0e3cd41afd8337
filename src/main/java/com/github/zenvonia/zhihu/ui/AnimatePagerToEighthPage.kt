/*
 * Animates the given pager to zero-based page index 7, its eighth page.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState

suspend fun animatePagerToEighthPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(7)
}
