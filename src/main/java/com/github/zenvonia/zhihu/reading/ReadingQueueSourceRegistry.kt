/*
 * Remembers the latest reading queue registered for each source id and builds a continuation queue
 * starting from a given item. register stores a de-duplicated, body-stripped copy and keeps at
 * most 32 sources. queueStartingAt reads that copy, drops answers the injected lookup reports as
 * opened, and may append a fallback list.
 */
package com.github.zenvonia.zhihu.reading

import com.github.zenvonia.zhihu.filter.ContentOpenEventSupport
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase

class ReadingQueueSourceRegistry(
    private val database: ContentFilterDatabase,
) {
    private val sources = LinkedHashMap<String, List<ReadingQueueItem>>()

    /**
     * Parses the id after the first colon of each returned key; keys with no colon or no numeric
     * tail are dropped.
     */
    private suspend fun lookupOpenedAnswerIds(answerIds: List<Long>): Set<Long> {
        if (answerIds.isEmpty()) {
            return emptySet()
        }
        return ContentOpenEventSupport
            .getAlreadyOpenedContentIds(
                database,
                answerIds.map { "answer" to it.toString() },
            ).mapNotNull { key ->
                key.substringAfter(':', "").toLongOrNull()
            }.toSet()
    }

    fun register(
        sourceId: String,
        items: List<ReadingQueueItem>,
    ) {
        val queue = items.distinctBy { it.key }.map { it.withoutBody() }
        if (queue.isEmpty()) {
            sources.remove(sourceId)
            return
        }
        // Removing before reinserting moves the id to the end of the insertion order, so the first
        // key is the oldest; an identical queue leaves the order unchanged.
        if (sources[sourceId] != queue) {
            sources.remove(sourceId)
            sources[sourceId] = queue
            // Evict the least recently registered sources
            while (sources.size > 32) {
                val oldest = sources.keys.first()
                sources.remove(oldest)
            }
        }
    }

    suspend fun queueStartingAt(
        current: ReadingQueueItem,
        sourceId: String?,
        limit: Int,
        fallbackAfterCurrent: List<ReadingQueueItem> = emptyList(),
        openedAnswerIdsProvider: suspend (List<Long>) -> Set<Long> = ::lookupOpenedAnswerIds,
    ): List<ReadingQueueItem> {
        // Example: 0 becomes 1 and 500 becomes 100.
        val safeLimit = limit.coerceIn(1, 100)
        val sourceQueue = sourceId?.let { sources[it] }
        val currentIndex = sourceQueue?.indexOfFirst { it.key == current.key } ?: -1
        // The passed-in current replaces the stored, body-stripped copy; with no registered match
        // only current is used.
        val sourceCandidates = if (sourceQueue != null && currentIndex >= 0) {
            sourceQueue.drop(currentIndex).take(100).map { item ->
                if (item.key == current.key) current else item
            }
        } else {
            listOf(current)
        }
        val answerIdsToCheck =
            (sourceCandidates.drop(1) + fallbackAfterCurrent)
                .filter { it.contentType == ReadingContentType.Answer }
                .map { it.id }
                .distinct()
        val openedAnswerIds = openedAnswerIdsProvider(answerIdsToCheck)
        // The current item is kept even when already opened.
        val sourceRemaining = sourceCandidates.filter { item ->
            item.key == current.key ||
                item.contentType != ReadingContentType.Answer ||
                item.id !in openedAnswerIds
        }

        return if (fallbackAfterCurrent.isEmpty()) {
            sourceRemaining.take(safeLimit)
        } else {
            val unopenedFallback = fallbackAfterCurrent
                .distinctBy { it.key }
                .filter { item -> item.contentType != ReadingContentType.Answer || item.id !in openedAnswerIds }
            if (sourceQueue != null && currentIndex >= 0) {
                val remainingKeys = sourceRemaining.drop(1).map { it.key }
                if (remainingKeys.isNotEmpty()) {
                    // Only append the fallback when it continues the source queue in the same order
                    val openSheetOrderKeys = unopenedFallback.take(remainingKeys.size).map { it.key }
                    // Example: with current A, remaining keys [B, C] and fallback [B, C, D] give
                    // [A, B, C, D], but fallback [C, B] returns only the source items.
                    if (openSheetOrderKeys != remainingKeys) {
                        return sourceRemaining.take(safeLimit)
                    }
                }
                (sourceRemaining + unopenedFallback)
                    .distinctBy { it.key }
                    .take(safeLimit)
            } else {
                (sourceRemaining + unopenedFallback)
                    .distinctBy { it.key }
                    .take(safeLimit)
            }
        }
    }
}
