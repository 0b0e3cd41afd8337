/*
 * Routes page-turn commands to the most recently registered target, keeping registrations in order
 * and exposing as Compose state whether any target is live.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class PageTurnDispatcher {
    private val targets = mutableListOf<PageTurnTargetRegistration>()

    var hasActiveTarget by mutableStateOf(false)
        private set

    internal fun registerTarget(): PageTurnTargetRegistration {
        val registration = PageTurnTargetRegistration(this)
        targets.add(registration)
        hasActiveTarget = true
        return registration
    }

    fun dispatch(command: PageTurnCommand): Boolean {
        // Only the last registration gets commands; with none, dispatch returns false.
        val commands = targets.lastOrNull()?.commands ?: return false
        // trySend does not suspend, so a full or closed channel yields false.
        return commands.trySend(command).isSuccess
    }

    internal fun unregisterTarget(registration: PageTurnTargetRegistration) {
        targets.remove(registration)
        registration.commands.close()
        hasActiveTarget = targets.isNotEmpty()
    }
}
