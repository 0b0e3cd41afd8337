/*
 * Groups viewport size, scroll and selection state, and callbacks into one immutable value.
 */
package org.lorrevex.markdown.compose

/**
 * The scroll offset is read only when its function is called, and dispatchScrollDelta defaults to
 * doing nothing.
 */
internal data class MarkdownDeferredLayout(
    val viewportHeightPx: Int,
    val surfaceTopInWindowPx: Float,
    val isScrollInProgress: Boolean,
    val scrollOffsetPx: () -> Int,
    val selectionActive: Set<Any>,
    val consumeResolutionBudget: (Any) -> Boolean,
    val dispatchScrollDelta: (Int) -> Unit = {},
)
