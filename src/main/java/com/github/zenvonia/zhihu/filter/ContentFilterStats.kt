package com.github.zenvonia.zhihu.filter

import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDao
import com.github.zenvonia.zhihu.viewmodel.filter.ContentViewRecord
import kotlin.time.Clock

/**
 * Exposure statistics of the home feed: how many items it showed and how many of those were
 * opened.
 */
data class ContentFilterStats(
    val totalViewed: Int = 0,
    val interacted: Int = 0,
)

suspend fun ContentFilterDao.loadFilterStats(): ContentFilterStats =
    ContentFilterStats(totalViewed = getRecordCount(), interacted = getInteractedRecordCount())

/**
 * Deletes every exposure record and returns the (now empty) stats.
 */
suspend fun ContentFilterDao.clearAllData(): ContentFilterStats {
    clearAllRecords()
    return loadFilterStats()
}

/**
 * Counts one more showing of the item "[targetType]:[targetId]".
 */
suspend fun ContentFilterDao.recordView(targetType: String, targetId: String) {
    val id = "$targetType:$targetId"
    val now = Clock.System.now().toEpochMilliseconds()
    val old = getRecord(id)
    insertRecord(
        old?.copy(viewCount = old.viewCount + 1, lastViewTime = now)
            ?: ContentViewRecord(id, targetType, targetId, firstViewTime = now),
    )
}

/**
 * Marks a shown item as opened; an item the feed never showed is left alone.
 */
suspend fun ContentFilterDao.recordInteraction(targetType: String, targetId: String) {
    val old = getRecord("$targetType:$targetId") ?: return
    insertRecord(old.copy(hasInteraction = true, lastInteractionTime = Clock.System.now().toEpochMilliseconds()))
}
