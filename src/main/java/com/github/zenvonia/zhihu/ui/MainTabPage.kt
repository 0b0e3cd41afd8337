package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MotionScheme
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.navigation.TopLevelDestination
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One page of the main pager and its bottom bar item. [content] gets the padding the bottom bar
 * takes.
 */
class MainTabPage(
    val bottomDestination: TopLevelDestination,
    val label: String,
    val icon: AppIcon,
    val selectedIcon: AppIcon = icon,
    val content: @Composable (PaddingValues) -> Unit,
)

/**
 * The page showing [destination], matched by class; else the page of [startDestination]; else 0.
 */
fun pageIndexForDestination(
    mainTabPages: List<MainTabPage>,
    startDestination: TopLevelDestination,
    destination: TopLevelDestination,
): Int {
    val index = mainTabPages.indexOfFirst { it.bottomDestination::class == destination::class }
    if (index >= 0) return index
    return mainTabPages.indexOfFirst { it.bottomDestination::class == startDestination::class }.coerceAtLeast(0)
}

/** The open-from key recorded for content opened on this tab. */
fun TopLevelDestination.getOpenFrom(): String = name

/**
 * Shows the tab of [destination]: closes an open detail pane, then animates the pager to its page.
 */
fun navigateTopLevel(
    hasOpenDetail: Boolean,
    detailNavController: NavHostController,
    coroutineScope: CoroutineScope,
    mainTabPages: List<MainTabPage>,
    mainPagerState: PagerState,
    motion: MotionScheme,
    startDestination: TopLevelDestination,
    destination: TopLevelDestination,
) {
    if (hasOpenDetail) {
        detailNavController.popBackStack(detailNavController.graph.startDestinationId, inclusive = false)
    }
    val page = pageIndexForDestination(mainTabPages, startDestination, destination)
    coroutineScope.launch {
        mainPagerState.animateScrollToPage(page, animationSpec = motion.defaultSpatialSpec())
    }
}
