/*
 * Ties one target's buffered command channel to the dispatcher that created it.
 */
package com.github.zenvonia.zhihu.ui.components

import kotlinx.coroutines.channels.Channel

class PageTurnTargetRegistration internal constructor(
    private val dispatcher: PageTurnDispatcher,
) {
    val commands = Channel<PageTurnCommand>(Channel.BUFFERED)
    private var closed = false

    fun close() {
        // Makes repeated close calls no-ops, so the dispatcher unregisters this target only once.
        if (closed) return
        closed = true
        dispatcher.unregisterTarget(this)
    }
}
