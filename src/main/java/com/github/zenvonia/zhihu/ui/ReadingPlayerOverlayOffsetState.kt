package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Null when nothing provides it; changing the provided value recomposes the whole subtree under
 * the provider.
 */
val LocalReadingPlayerOverlayOffsetState = staticCompositionLocalOf<ReadingPlayerOverlayOffsetState?> { null }
