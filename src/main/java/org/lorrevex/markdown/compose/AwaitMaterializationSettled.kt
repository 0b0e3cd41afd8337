package org.lorrevex.markdown.compose

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Waits 700 ms, then marks materialization as settled.
 */
internal suspend fun awaitMaterializationSettled(materializationSettled: MutableState<Boolean>) {
    // If the caller is cancelled during this delay, the flag stays false.
    delay(700L)
    materializationSettled.value = true
}
