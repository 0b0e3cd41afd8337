/*
 * Animates the given pager to zero-based page index 8, its ninth page.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState

suspend fun animatePagerToNinthPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(8)
}
