/*
 * Wraps the controller's stop call as a parameterless callback for UI.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.reading.ReadingPlayerController

fun stopAction(controller: ReadingPlayerController): () -> Unit = {
    controller.stop()
}
