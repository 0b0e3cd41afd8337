/*
 * Wraps the controller's playPrevious as a parameterless callback for UI controls.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.reading.ReadingPlayerController

fun playPreviousAction(controller: ReadingPlayerController): () -> Unit = {
    controller.playPrevious()
}
