package com.github.zenvonia.zhihu.platform

import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.CancellationException

/**
 * Calls [onBack] on a back press while [enabled].
 */
@Composable
fun PlatformBackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    BackHandler(enabled = enabled, onBack = onBack)
}

/**
 * Follows a predictive back gesture while [enabled]: [onBackProgressed] gets the progress (0..1)
 * as the gesture moves, then either [onBackCompleted] or [onBackCancelled] is called once.
 */
@Composable
fun PlatformPredictiveBackHandler(
    enabled: Boolean = true,
    onBackProgressed: (Float) -> Unit,
    onBackCancelled: () -> Unit,
    onBackCompleted: () -> Unit,
) {
    val currentOnBackProgressed by rememberUpdatedState(onBackProgressed)
    val currentOnBackCancelled by rememberUpdatedState(onBackCancelled)
    val currentOnBackCompleted by rememberUpdatedState(onBackCompleted)
    PredictiveBackHandler(enabled = enabled) { progress ->
        try {
            progress.collect { backEvent -> currentOnBackProgressed(backEvent.progress) }
            currentOnBackCompleted()
        } catch (e: CancellationException) {
            currentOnBackCancelled()
            throw e
        }
    }
}
