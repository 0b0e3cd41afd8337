/*
 * Wraps navigateTopLevel in a one-argument callback that fixes all of its other arguments when the
 * callback is built.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MotionScheme
import androidx.navigation.NavHostController
import com.github.zenvonia.zhihu.navigation.TopLevelDestination
import kotlinx.coroutines.CoroutineScope

/**
 * The receiver becomes coroutineScope, and hasOpenDetail is a captured Boolean, so an old callback
 * keeps its old value.
 */
fun CoroutineScope.navigateTopLevelAction(
    hasOpenDetail: Boolean,
    detailNavController: NavHostController,
    mainTabPages: List<MainTabPage>,
    mainPagerState: PagerState,
    motion: MotionScheme,
    startDestination: TopLevelDestination,
): (TopLevelDestination) -> Unit = { destination ->
    navigateTopLevel(
        hasOpenDetail = hasOpenDetail,
        detailNavController = detailNavController,
        coroutineScope = this,
        mainTabPages = mainTabPages,
        mainPagerState = mainPagerState,
        motion = motion,
        startDestination = startDestination,
        destination = destination,
    )
}
