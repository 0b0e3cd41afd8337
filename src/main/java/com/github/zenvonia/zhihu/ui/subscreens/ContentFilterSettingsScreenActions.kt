/*
 * Suspend helpers for the content filter settings screen that write their results into Compose
 * state held by the caller. loadFilterStatsInto replaces the stats with a fresh load from the DAO.
 * clearContentFilterData wipes the data, stores the stats returned by the DAO, shows a
 * confirmation and closes the stats dialog. Both rethrow CancellationException so cancelling the
 * calling coroutine still works.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.runtime.MutableState

import com.github.zenvonia.zhihu.filter.ContentFilterStats
import com.github.zenvonia.zhihu.filter.clearAllData
import com.github.zenvonia.zhihu.filter.loadFilterStats
import com.github.zenvonia.zhihu.util.Log
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDao

import java.util.concurrent.CancellationException

internal suspend fun loadFilterStatsInto(
    dao: ContentFilterDao,
    filterStats: MutableState<ContentFilterStats>,
) {
    try {
        filterStats.value = dao.loadFilterStats()
    } catch (e: Exception) {
        // On any other failure the stats keep their previous value and the error is only logged.
        if (e is CancellationException) throw e
        Log.e("ContentFilterSettingsScreen", "Failed to load filter stats", e)
    }
}

internal suspend fun clearContentFilterData(
    dao: ContentFilterDao,
    userMessages: UserMessageSink,
    filterStats: MutableState<ContentFilterStats>,
    showStatsDialog: MutableState<Boolean>,
) {
    try {
        // clearAllData returns the stats after clearing, so no separate reload is needed.
        filterStats.value = dao.clearAllData()
        userMessages.showMessage("已清除曝光记录")
        showStatsDialog.value = false
    } catch (e: Exception) {
        // Cancellation is rethrown; any other failure is logged and shown, and the dialog stays
        // open.
        if (e is CancellationException) throw e
        Log.e("ContentFilterSettingsScreen", "Failed to clear filter data", e)
        // If the exception has no message, the interpolated text reads "null".
        userMessages.showMessage("清除失败: ${e.message}")
    }
}
