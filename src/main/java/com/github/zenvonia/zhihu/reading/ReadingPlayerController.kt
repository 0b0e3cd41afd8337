/*
 * Defines the reading player's commands and exposes its current ReadingPlayerState as observable
 * Compose State.
 */
package com.github.zenvonia.zhihu.reading

import androidx.compose.runtime.State

interface ReadingPlayerController {
    val state: State<ReadingPlayerState>

    fun start(request: ReadingStartRequest)

    fun playAt(index: Int)

    fun stop()

    fun playNext()

    fun playPrevious()

    fun togglePlayPause()

    fun setPlaybackSpeed(speed: Float)
}
