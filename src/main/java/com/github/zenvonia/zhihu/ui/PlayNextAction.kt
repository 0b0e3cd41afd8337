/*
 * Adapts the controller's playNext into a no-argument callback for UI events.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.reading.ReadingPlayerController

fun playNextAction(controller: ReadingPlayerController): () -> Unit = {
    controller.playNext()
}
