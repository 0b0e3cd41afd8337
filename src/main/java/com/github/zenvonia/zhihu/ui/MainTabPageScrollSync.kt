/*
 * Brings the main pager back in line with the remembered tab destination. If some page still
 * carries a destination of the same class, that destination is used; otherwise the start
 * destination is used. The chosen destination is then mapped to a page index, and the pager
 * scrolls there without animation.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import com.github.zenvonia.zhihu.navigation.TopLevelDestination

internal class MainTabPageScrollSync(
    private val mainTabPages: List<MainTabPage>,
    private val startDestination: TopLevelDestination,
    private val mainPagerState: PagerState,
    private val currentMainTabDestination: MutableState<TopLevelDestination>,
) {
    suspend operator fun invoke() {
        if (mainTabPages.isEmpty()) return

        val currentDestination =
            mainTabPages
                .any { page ->
                    page.bottomDestination::class == currentMainTabDestination.value::class
                }.let { isCurrentPageAvailable ->
                    if (isCurrentPageAvailable) {
                        currentMainTabDestination.value
                    } else {
                        startDestination
                    }
                }
        val currentPageIndex = pageIndexForDestination(mainTabPages, startDestination, currentDestination)
        // The scroll is skipped only when the pager already sits on that index and the index is a
        // valid page.
        if (mainPagerState.currentPage == currentPageIndex && mainPagerState.currentPage in mainTabPages.indices) {
            return
        }
        mainPagerState.scrollToPage(currentPageIndex)
    }
}
