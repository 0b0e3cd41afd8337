/*
 * Hosts a Markdown render document in a surface that measures its own height and window top and
 * passes them to a `MarkdownDeferredLayout`, together with scroll state and selection owners,
 * through `LocalMarkdownDeferredLayout`. Footnote placement and the CJK selection fragment
 * document are computed once per document and placement, and are reused across recompositions. The
 * content column can be wrapped in a selection container, an image viewer host, both or neither.
 * The two helper functions choose the viewport height and top edge. When the surface does not own
 * scrolling, they fall back to the window.
 */
package org.lorrevex.markdown.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalWindowInfo
import org.lorrevex.compose.CjkSelectionContainer
import org.lorrevex.compose.CjkSelectionDocument
import org.lorrevex.compose.rememberCjkSelectionState
import org.lorrevex.markdown.DefaultMarkdownCodeHighlighter
import org.lorrevex.markdown.MarkdownCodeHighlighter
import org.lorrevex.markdown.MarkdownFootnotePlacement
import org.lorrevex.markdown.MarkdownImageBlock
import org.lorrevex.markdown.MarkdownRenderDocument
import org.lorrevex.markdown.placeFootnotes

/**
 * Composes a Markdown document, optionally as one CJK selection scope.
 *
 * The default host owns vertical scrolling and expands to available width. Deferred block sections
 * are resolved by [MarkdownDeferredLayout], using measured surface height, top offset, scroll
 * position, selection-active owners, and a once-per-owner resolution budget.
 */
@Composable
public fun LorrevexMarkdownSurface(
    document: MarkdownRenderDocument,
    modifier: Modifier = Modifier,
    style: MarkdownStyle = rememberMarkdownStyle(),
    slots: MarkdownBlockSlots = defaultMarkdownBlockSlots,
    inlineSlots: MarkdownInlineSlots = DefaultMarkdownInlineSlots,
    scrollState: ScrollState,
    selectable: Boolean = true,
    enableScroll: Boolean = true,
    imageProvider: (@Composable (MarkdownImageBlock) -> MarkdownImageContent)? = null,
    imageViewerPresentation: MarkdownImageViewerPresentation =
        MarkdownImageViewerPresentation.PlatformWindow,
    imageViewerActions: @Composable RowScope.(MarkdownImageBlock) -> Unit = {},
    onLinkClick: ((String) -> Unit)? = null,
    onFootnoteClick: ((String) -> Unit)? = null,
    footnotePlacement: MarkdownFootnotePlacement = MarkdownFootnotePlacement.AfterBlock,
    codeHighlighter: MarkdownCodeHighlighter = DefaultMarkdownCodeHighlighter,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
) {
    val windowHeightPx = LocalWindowInfo.current.containerSize.height
    // Starts at the window height until `onSizeChanged` reports the real height. It is not keyed,
    // so a later window resize does not reset it.
    var viewportHeightPx by remember {
        mutableIntStateOf(windowHeightPx)
    }
    var surfaceTopInWindowPx by remember { mutableFloatStateOf(0f) }
    // Keyed on `document`, so a new document gets an empty map and every owner regains its budget.
    // The map's keys are also merged into `selectionActive` below.
    val resolvedSections = remember(document) {
        mutableStateMapOf<Any, Unit>()
    }
    val selectionState = rememberCjkSelectionState()
    // The `finally` closes the trace section even if footnote placement throws, keeping begin and
    // end calls paired.
    val placedBlocks = remember(document, footnotePlacement) {
        beginMarkdownTraceSection("LorrevexMarkdownSurface.placeFootnotes")
        try {
            document.placeFootnotes(footnotePlacement)
        } finally {
            endMarkdownTraceSection()
        }
    }
    // Rebuilt only when `placedBlocks` changes, which happens only when `document` or
    // `footnotePlacement` changes.
    val selectionDocument = remember(placedBlocks) {
        beginMarkdownTraceSection("LorrevexMarkdown.selectionDocument")
        try {
            CjkSelectionDocument(markdownSelectionFragments(placedBlocks))
        } finally {
            endMarkdownTraceSection()
        }
    }
    // Built anew on every recomposition, so it always carries the latest measured height, top and
    // scroll flag. The lambdas passed in are remembered so their identities stay stable.
    val deferredLayout = MarkdownDeferredLayout(
        viewportHeightPx = markdownViewportHeightPx(
            surfaceOwnsScroll = enableScroll,
            measuredSurfaceHeightPx = viewportHeightPx,
            windowHeightPx = windowHeightPx,
        ),
        surfaceTopInWindowPx = markdownSurfaceViewportTopInWindowPx(
            surfaceOwnsScroll = enableScroll,
            measuredSurfaceTopInWindowPx = surfaceTopInWindowPx,
        ),
        isScrollInProgress = scrollState.isScrollInProgress,
        scrollOffsetPx = remember(scrollState) { { scrollState.value } },
        selectionActive = resolvedSections.keys + selectionState.activeGestureOwnerKeys,
        // Each owner key may consume the resolution budget only once per document.
        consumeResolutionBudget = remember(resolvedSections) {
            { sectionKey ->
                if (resolvedSections.containsKey(sectionKey)) {
                    // Already recorded for this document, so the budget is refused.
                    false
                } else {
                    // Records the key before granting. For example, the first call with key A
                    // returns true and stores A, and every later call with A returns false. From
                    // then on, A also counts as selection-active.
                    resolvedSections[sectionKey] = Unit
                    true
                }
            }
        },
        dispatchScrollDelta = remember(scrollState) {
            { deltaPx -> scrollState.dispatchRawDelta(deltaPx.toFloat()) }
        },
    )
    val markdownContent: @Composable () -> Unit = {
        CompositionLocalProvider(
            LocalMarkdownDeferredLayout provides deferredLayout,
        ) {
            // Scrolls the column itself only when the surface owns scrolling. Otherwise the column
            // takes its full height and an outer container must scroll it.
            Column(
                modifier = if (enableScroll) {
                    Modifier.fillMaxWidth().verticalScroll(scrollState)
                } else {
                    Modifier.fillMaxWidth()
                },
            ) {
                header?.invoke()
                LorrevexMarkdown(
                    document = document,
                    modifier = Modifier.fillMaxWidth(),
                    style = style,
                    slots = slots,
                    inlineSlots = inlineSlots,
                    onLinkClick = onLinkClick,
                    onFootnoteClick = onFootnoteClick,
                    footnotePlacement = footnotePlacement,
                    codeHighlighter = codeHighlighter,
                )
                footer?.invoke()
            }
        }
    }
    val content: @Composable () -> Unit = {
        if (selectable) {
            // Shares the same `scrollState` with the deferred layout, and uses the fragment
            // document built from the placed blocks.
            CjkSelectionContainer(
                state = selectionState,
                scrollState = scrollState,
                document = selectionDocument,
            ) {
                markdownContent()
            }
        } else {
            markdownContent()
        }
    }
    // Each size change writes state, which recomposes this function and rebuilds `deferredLayout`
    // with the new height.
    val surfaceModifier = modifier
        .onSizeChanged { size ->
            viewportHeightPx = size.height
        }
        .let { base ->
            if (enableScroll) {
                // Position is tracked only when the surface owns scrolling. Otherwise
                // `markdownSurfaceViewportTopInWindowPx` ignores it and returns 0f.
                base.onGloballyPositioned { coordinates ->
                    val top = coordinates.positionInWindow().y
                    // Skips the state write when the top edge has not moved.
                    if (top != surfaceTopInWindowPx) {
                        surfaceTopInWindowPx = top
                    }
                }
            } else {
                base
            }
        }
    // Without an image provider the content sits in a plain `Box`. Otherwise the viewer host
    // receives the same size- and position-tracking modifier.
    if (imageProvider == null) {
        Box(surfaceModifier, contentAlignment = Alignment.TopStart) {
            content()
        }
    } else {
        MarkdownImageViewerHost(
            imageLoader = imageProvider,
            modifier = surfaceModifier,
            presentation = imageViewerPresentation,
            viewerActions = imageViewerActions,
        ) {
            content()
        }
    }
}

/**
 * Returns the height used for the content coordinate system.
 *
 * Host-scrolling surfaces measure their actual area. Selection-only surfaces keep the window height
 * so viewport-aware deferred layout still sees the full visible content area.
 */
public fun markdownViewportHeightPx(
    surfaceOwnsScroll: Boolean,
    measuredSurfaceHeightPx: Int,
    windowHeightPx: Int,
): Int {
    // A measured height of 0, as before the first measurement, falls back to the window. For
    // example, owning scroll with measured 0 and window 2400 gives 2400, while not owning scroll
    // with measured 800 still gives 2400.
    val heightPx = if (surfaceOwnsScroll && measuredSurfaceHeightPx > 0) {
        measuredSurfaceHeightPx
    } else {
        windowHeightPx
    }
    // Keeps the height positive, so a zero window height yields 1.
    return heightPx.coerceAtLeast(1)
}

/** Host-scrolling surfaces use the measured top edge; selection-only surfaces use the window origin. */
public fun markdownSurfaceViewportTopInWindowPx(
    surfaceOwnsScroll: Boolean,
    measuredSurfaceTopInWindowPx: Float,
): Float = if (surfaceOwnsScroll) measuredSurfaceTopInWindowPx else 0f
