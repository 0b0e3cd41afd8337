package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Makes the bottom bar visible again. */
suspend fun CoroutineScope.revealBottomBar(isBottomBarVisible: MutableState<Boolean>) {
    // Only ever sets true; this function never hides the bar.
    isBottomBarVisible.value = true
}
