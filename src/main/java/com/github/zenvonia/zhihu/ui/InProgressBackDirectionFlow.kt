/*
 * Turns a stream of navigation transition states into a stream of booleans that is true only while
 * a backward transition is in progress.
 */
package com.github.zenvonia.zhihu.ui

import androidx.navigationevent.NavigationEventTransitionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InProgressBackDirectionFlow(
    private val source: Flow<NavigationEventTransitionState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Every upstream state emits one value, so idle and forward states emit false instead of
        // being skipped, and repeated equal values are not filtered.
        source.collect { state ->
            // A direction of -1 marks an in-progress backward transition.
            collector.emit(
                state is NavigationEventTransitionState.InProgress &&
                    state.direction == -1,
            )
        }
    }
}
