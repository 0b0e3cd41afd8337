/*
 * Builds the two click handlers for footnote navigation: one jumps from a footnote reference to
 * its definition, the other jumps back. Both share one remembered FootnoteNavigationState, which
 * records the position before each forward jump and tracks pending definition and reference
 * requests. Each click launches a coroutine that saves or restores a scroll position, scrolls or
 * expands content, and waits a frame so newly composed content can register. It then calls
 * bringDefinitionIntoView or bringReferenceIntoView, falling back to onLinkClick with a "#fn-"
 * anchor when the jump fails.
 */
package com.hrm.markdown.renderer

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.launch

@Composable
internal fun rememberMarkdownNavigationHandlers(
    renderMode: MarkdownRenderMode,
    enableScroll: Boolean,
    scrollState: ScrollState,
    lazyListState: LazyListState,
    renderState: MarkdownBlockRenderState,
    onLinkClick: ((String) -> Unit)?,
): MarkdownNavigationHandlers {
    // Remembered without keys, so recorded positions and requests survive recomposition and are
    // seen by both handlers.
    val footnoteNavigationState = remember { FootnoteNavigationState() }
    val scope = rememberCoroutineScope()
    // The launched lambdas read these delegates when they run, so they see the latest callback and
    // states rather than the values from when the lambda was created.
    val currentOnLinkClick by rememberUpdatedState(onLinkClick)
    val currentScrollState by rememberUpdatedState(scrollState)
    val currentLazyListState by rememberUpdatedState(lazyListState)
    val currentRenderState by rememberUpdatedState(renderState)

    // renderMode and enableScroll are captured directly, so they must be keys; pagination and the
    // definition index map are keys because they decide which path a click takes.
    val onFootnoteClick: (String) -> Unit = remember(
        renderMode,
        enableScroll,
        scrollState,
        lazyListState,
        renderState.effectivePagination,
        renderState.footnoteDefinitionItemIndexes,
    ) {
        { label: String ->
            scope.launch {
                when (renderMode) {
                    MarkdownRenderMode.LazyColumn -> {
                        val listState = currentLazyListState
                        // The position is saved before any scroll, so the back handler can return
                        // to where the reader was.
                        footnoteNavigationState.rememberLazyListPosition(
                            label = label,
                            index = listState.firstVisibleItemIndex,
                            offset = listState.firstVisibleItemScrollOffset,
                        )
                        val itemIndex = currentRenderState.footnoteDefinitionItemIndexes[label]
                        if (enableScroll && itemIndex != null) {
                            listState.animateScrollToItem(itemIndex, 0)
                            // Waits one frame after scrolling so the target item is composed
                            // before bringDefinitionIntoView runs.
                            withFrameNanos {}
                        }
                        val jumped = footnoteNavigationState.bringDefinitionIntoView(label)
                        if (!jumped) {
                            // For label "1" this passes "#fn-1" to the link callback.
                            currentOnLinkClick?.invoke("#fn-$label")
                        }
                    }

                    else -> {
                        footnoteNavigationState.rememberReturnPosition(
                            label = label,
                            scrollValue = currentScrollState.value,
                        )
                        // With pagination, an unregistered definition may sit in a block that is
                        // not composed, so all blocks are expanded first and a frame is awaited.
                        if (currentRenderState.effectivePagination &&
                            !footnoteNavigationState.hasDefinition(label)
                        ) {
                            currentRenderState.expandAllBlocks()
                            withFrameNanos {}
                        }
                        if (!footnoteNavigationState.hasDefinition(label)) {
                            footnoteNavigationState.requestDefinition(label)
                            withFrameNanos {}
                        }
                        val jumped = footnoteNavigationState.bringDefinitionIntoView(label)
                        // The request is cleared after the attempt, whether the jump succeeded or
                        // not.
                        footnoteNavigationState.clearDefinitionRequest(label)
                        if (!jumped) {
                            currentOnLinkClick?.invoke("#fn-$label")
                        }
                    }
                }
            }
        }
    }

    // renderState is not a key because this handler never reads it.
    val onFootnoteBackClick: (String) -> Unit = remember(
        renderMode,
        enableScroll,
        scrollState,
        lazyListState,
    ) {
        { label: String ->
            scope.launch {
                val returnPosition = footnoteNavigationState.getReturnPosition(label)
                // A saved position is only restored when scrolling is enabled. Otherwise the
                // handler goes straight to bringing the reference into view.
                if (returnPosition != null && enableScroll) {
                    when (returnPosition) {
                        is FootnoteReturnPosition.Scroll -> {
                            currentScrollState.animateScrollTo(returnPosition.value)
                        }

                        is FootnoteReturnPosition.LazyList -> {
                            currentLazyListState.animateScrollToItem(returnPosition.index, returnPosition.offset)
                        }
                    }
                    withFrameNanos {}
                    footnoteNavigationState.bringReferenceIntoView(label)
                    return@launch
                }

                // Tries the reference directly first. If that fails, it requests the reference,
                // waits a frame, retries once and then clears the request.
                if (footnoteNavigationState.bringReferenceIntoView(label)) {
                    return@launch
                }
                footnoteNavigationState.requestReference(label)
                withFrameNanos {}
                footnoteNavigationState.bringReferenceIntoView(label)
                footnoteNavigationState.clearReferenceRequest(label)
            }
        }
    }

    return MarkdownNavigationHandlers(
        footnoteNavigationState = footnoteNavigationState,
        onFootnoteClick = onFootnoteClick,
        onFootnoteBackClick = onFootnoteBackClick,
    )
}
