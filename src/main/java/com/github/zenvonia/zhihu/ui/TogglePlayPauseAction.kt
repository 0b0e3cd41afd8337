/*
 * Wraps the controller's togglePlayPause as a parameterless UI callback.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.reading.ReadingPlayerController

fun togglePlayPauseAction(controller: ReadingPlayerController): () -> Unit = {
    controller.togglePlayPause()
}
