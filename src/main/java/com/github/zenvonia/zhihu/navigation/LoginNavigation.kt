/*
 * Queues login navigation requests in an unbounded channel, consumed by collectors as a flow.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

private val loginNavigationRequests = Channel<Unit>(Channel.UNLIMITED)

val loginNavigationRequestFlow: Flow<Unit> = loginNavigationRequests.receiveAsFlow()

fun requestLoginNavigation() {
    // Unlimited capacity means trySend fails only once closed.
    check(loginNavigationRequests.trySend(Unit).isSuccess) {
        "Login navigation is unavailable"
    }
}
