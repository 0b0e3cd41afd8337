/*
 * States of reading playback; CurrentItemLoader sets Paused when audio focus fails.
 */
package com.github.zenvonia.zhihu.reading

enum class ReadingPlaybackStatus {
    Idle,
    Initializing,
    Loading,
    Playing,
    Paused,
    Error
}
