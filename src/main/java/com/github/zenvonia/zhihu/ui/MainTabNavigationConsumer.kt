/*
 * Applies a pending main-tab navigation request by jumping the pager to the target's page without
 * animation, then reporting the target so the caller can clear the request.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState

import com.github.zenvonia.zhihu.navigation.TopLevelDestination

internal class MainTabNavigationConsumer(
    private val mainTabNavigationTarget: TopLevelDestination?,
    private val mainPagerState: PagerState,
    private val consumeMainTabNavigationTarget: (TopLevelDestination) -> Unit,
    private val mainTabPages: List<MainTabPage>,
    private val startDestination: TopLevelDestination,
) {
    suspend operator fun invoke() {
        val targetDestination = mainTabNavigationTarget ?: return
        mainPagerState.scrollToPage(pageIndexForDestination(mainTabPages, startDestination, targetDestination))
        // This runs only after the scroll returns, so if the scroll is cancelled the request stays
        // pending.
        consumeMainTabNavigationTarget(targetDestination)
    }
}
