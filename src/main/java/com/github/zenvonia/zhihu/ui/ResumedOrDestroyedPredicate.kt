/*
 * Accepts only the RESUMED and DESTROYED lifecycle states, which end the predictive back wait.
 */
package com.github.zenvonia.zhihu.ui

import androidx.lifecycle.Lifecycle

internal class ResumedOrDestroyedPredicate {
    suspend operator fun invoke(state: Lifecycle.State): Boolean = state == Lifecycle.State.RESUMED || state == Lifecycle.State.DESTROYED
}
