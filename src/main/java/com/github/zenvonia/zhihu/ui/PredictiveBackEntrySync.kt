/*
 * Tracks which back stack entry a predictive back gesture is showing. While the gesture runs, it
 * stores the detail entry if the detail pane is shown, and otherwise the main nav entry. Once the
 * gesture ends, the stored entry is held until its lifecycle settles.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import kotlinx.coroutines.flow.first

internal class PredictiveBackEntrySync(
    private val isPredictiveBack: Boolean,
    private val showDetailPane: Boolean,
    private val detailEntryDelegate: State<NavBackStackEntry?>,
    private val navEntryDelegate: State<NavBackStackEntry?>,
    private val predictiveBackEntryDelegate: MutableState<NavBackStackEntry?>,
) {
    suspend operator fun invoke() {
        if (isPredictiveBack) {
            predictiveBackEntryDelegate.value =
                if (showDetailPane) detailEntryDelegate.value else navEntryDelegate.value
            return
        }

        // Keep the entry until its lifecycle settles on RESUMED or DESTROYED, then clear it
        val entry = predictiveBackEntryDelegate.value ?: return
        // Since the lifecycle state flow emits its current state first, an entry that is already
        // resumed or destroyed is cleared at once.
        entry.lifecycle.currentStateFlow.first(ResumedOrDestroyedPredicate()::invoke)
        predictiveBackEntryDelegate.value = null
    }
}
