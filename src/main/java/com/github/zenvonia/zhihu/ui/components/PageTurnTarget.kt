/*
 * Pairs shared runtime state with a nested-scroll dispatcher and a viewport height that starts at
 * zero.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher

class PageTurnTarget internal constructor(
    internal val state: PageTurnRuntimeState,
) {
    internal val nestedScrollDispatcher = NestedScrollDispatcher()
    internal var viewportHeight = 0f
}
