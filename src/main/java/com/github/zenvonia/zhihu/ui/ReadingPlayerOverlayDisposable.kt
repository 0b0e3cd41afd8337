/*
 * Disposal result for a composable effect: when the effect leaves, it ends this route on the
 * overlay offset state, but only in vertical answer switch mode.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.DisposableEffectResult

class ReadingPlayerOverlayDisposable(
    private val usesVerticalAnswerSwitch: Boolean,
    private val readingPlayerOverlayOffsetState: ReadingPlayerOverlayOffsetState?,
    private val readingPlayerOverlayRouteId: String,
) : DisposableEffectResult {
    override fun dispose() {
        if (usesVerticalAnswerSwitch) {
            // A null offset state makes this do nothing.
            readingPlayerOverlayOffsetState?.endRoute(readingPlayerOverlayRouteId)
        }
    }
}
