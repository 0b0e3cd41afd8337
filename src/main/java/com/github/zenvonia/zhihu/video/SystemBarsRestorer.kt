/*
 * Shows the system bars again when this effect is disposed, and does nothing if no insets
 * controller was given.
 */
package com.github.zenvonia.zhihu.video

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class SystemBarsRestorer(
    private val insets: WindowInsetsControllerCompat?,
) : DisposableEffectResult {
    override fun dispose() {
        insets?.show(WindowInsetsCompat.Type.systemBars())
    }
}
