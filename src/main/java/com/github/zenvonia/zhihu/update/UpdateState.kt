/*
 * Sealed states of an update check: idle, checking, up to date, an available manifest, or a
 * failure message.
 */
package com.github.zenvonia.zhihu.update

/**
 * Where the update check stands.
 */
sealed interface UpdateState {
    data object Idle : UpdateState

    data object Checking : UpdateState

    data object UpToDate : UpdateState

    data class Available(val update: UpdateManifest) : UpdateState

    data class Failed(val message: String) : UpdateState
}
