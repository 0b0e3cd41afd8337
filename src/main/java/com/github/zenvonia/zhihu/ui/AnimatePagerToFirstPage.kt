/*
 * Animates the given pager to zero-based page index 0, its first page.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState

suspend fun animatePagerToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(0)
}
