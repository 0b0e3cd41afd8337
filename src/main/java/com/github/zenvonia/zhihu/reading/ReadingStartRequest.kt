/*
 * Carries what starting reading needs: queue, preferences, start index, source id and speed.
 */
package com.github.zenvonia.zhihu.reading

data class ReadingStartRequest(
    val queue: List<ReadingQueueItem>,
    val preferences: ReadingPreferences,
    val startIndex: Int = 0,
    val sourceId: String? = null,
    val playbackSpeed: Float = 1f,
)
