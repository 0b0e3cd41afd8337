package com.github.zenvonia.zhihu.filter

import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.filter.ContentOpenEvent

/**
 * Records each opening of a content item, so the feed can leave out what was already read here.
 */
class ContentOpenTracker(
    private val database: ContentFilterDatabase,
) {
    suspend fun recordOpen(contentType: String, contentId: String, openFrom: String, questionId: Long? = null) {
        database.contentOpenEventDao().insert(
            ContentOpenEvent(contentType = contentType, contentId = contentId, questionId = questionId, openFrom = openFrom),
        )
        database.contentFilterDao().recordInteraction(contentType, contentId)
    }

    /**
     * The "type:id" keys among [keys] that were opened here before (reads from the remote history
     * not counted).
     */
    suspend fun openedKeys(keys: Collection<String>): Set<String> =
        ContentOpenEventSupport.getAlreadyOpenedContentIds(
            database,
            keys.map { it.substringBefore(':') to it.substringAfter(':') },
            "remote_history",
        )
}
