/*
 * Keeps the largest scroll maximum seen so far in a shared int state.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableIntState
import kotlin.math.max

private class MainContentScrollMaxTracker(
    private val scrollStateMaxValueDelegate: MutableIntState,
) : suspend (Int) -> Unit {
    override suspend fun invoke(scrollY: Int) {
        // Int.MAX_VALUE is skipped because max would otherwise pin the state there for good.
        if (scrollY == Int.MAX_VALUE) return
        scrollStateMaxValueDelegate.intValue =
            max(scrollY, scrollStateMaxValueDelegate.intValue)
    }
}
