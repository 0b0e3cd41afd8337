/*
 * Exposes one setting as Compose state that is read once, then reread whenever the store reports a
 * change to that exact key; other keys are ignored.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.github.zenvonia.zhihu.platform.SettingsStore

@Composable
fun <T> rememberObservedSetting(
    settings: SettingsStore,
    key: String,
    read: (SettingsStore) -> T,
): MutableState<T> {
    // Keyed on settings and key, so changing either rereads the value into a fresh state.
    val state = remember(settings, key) { mutableStateOf(read(settings)) }
    DisposableEffect(settings, key, state) {
        val subscription = settings.observeKeyChanges { changedKey ->
            if (changedKey == key) {
                state.value = read(settings)
            }
        }
        // Closing the subscription on disposal or restart stops stale listeners from writing into
        // an old state.
        onDispose { subscription.close() }
    }
    return state
}
