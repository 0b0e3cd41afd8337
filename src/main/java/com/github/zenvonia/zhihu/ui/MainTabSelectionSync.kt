/*
 * Pushes the pager's current page outward. That page's bottom destination becomes the remembered
 * tab, its open-from string is stored, and the latest destination-change callback is told.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.github.zenvonia.zhihu.navigation.TopLevelDestination

internal class MainTabSelectionSync(
    private val mainTabPages: List<MainTabPage>,
    private val mainPagerState: PagerState,
    private val setCurrentMainTabOpenFrom: (String) -> Unit,
    private val currentMainTabDestination: MutableState<TopLevelDestination>,
    private val currentOnMainTabDestinationChange: State<(TopLevelDestination) -> Unit>,
) {
    suspend operator fun invoke() {
        // If the current page index has no matching page, nothing is updated.
        val targetDestination = mainTabPages.getOrNull(mainPagerState.currentPage)?.bottomDestination ?: return
        currentMainTabDestination.value = targetDestination
        setCurrentMainTabOpenFrom(targetDestination.getOpenFrom())
        // The callback is read through State, so the most recently supplied lambda is the one
        // invoked.
        currentOnMainTabDestinationChange.value.invoke(targetDestination)
    }
}
