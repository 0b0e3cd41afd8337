package com.github.zenvonia.zhihu.reading

/**
 * What the reading service is doing, as it last published it. A session lasts from start until
 * stop or the end of the queue.
 */
data class ReadingPlayerState(
    val status: ReadingPlaybackStatus = ReadingPlaybackStatus.Idle,
    val queue: List<ReadingQueueItem> = emptyList(),
    val currentIndex: Int = -1,
    val sourceId: String? = null,
    val playbackSpeed: Float = 1f,
    val errorMessage: String? = null,
    /** The engine the service initialised, null before; and the engines installed. */
    val engineLabel: String? = null,
    val engineLabels: List<String> = emptyList(),
) {
    val currentItem: ReadingQueueItem?
        get() = queue.getOrNull(currentIndex)

    val isActivelyPlaying: Boolean
        get() = status == ReadingPlaybackStatus.Playing || status == ReadingPlaybackStatus.Loading

    val hasSession: Boolean
        get() = queue.isNotEmpty()
}
