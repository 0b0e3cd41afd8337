package com.hrm.markdown.renderer

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.hrm.markdown.parser.ast.BlankLine
import com.hrm.markdown.parser.ast.ContainerNode
import com.hrm.markdown.parser.ast.Document
import com.hrm.markdown.parser.ast.SegmentHighlight
import com.hrm.markdown.renderer.block.BlockRenderer
import com.hrm.markdown.renderer.block.blockRenderRevision
import com.hrm.markdown.renderer.selection.PersistentSelectionContainer

/** Draws an image block; null falls back to [DefaultMarkdownImage]. */
typealias MarkdownImageRenderer = @Composable (MarkdownImageData, Modifier) -> Unit

val LocalMarkdownTheme: ProvidableCompositionLocal<MarkdownTheme> = staticCompositionLocalOf { MarkdownTheme() }

val LocalImageRenderer: ProvidableCompositionLocal<MarkdownImageRenderer?> = staticCompositionLocalOf { null }

val LocalOnLinkClick: ProvidableCompositionLocal<((String) -> Unit)?> = staticCompositionLocalOf { null }

val LocalOnSegmentHighlightClick: ProvidableCompositionLocal<((SegmentHighlight) -> Unit)?> =
    staticCompositionLocalOf { null }

/**
 * Draws a parsed markdown [document] as a column of blocks, with [header] above and [footer]
 * below. With [enableScroll] the column scrolls with [scrollState]; with [selectable] its text can
 * be selected. Images go to [imageContent] and link taps to [onLinkClick].
 */
@Composable
fun Markdown(
    document: Document,
    modifier: Modifier = Modifier,
    theme: MarkdownTheme = MarkdownTheme.material3(),
    scrollState: ScrollState = rememberScrollState(),
    selectable: Boolean = false,
    enableScroll: Boolean = true,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    imageContent: MarkdownImageRenderer? = null,
    onLinkClick: ((String) -> Unit)? = null,
) {
    CompositionLocalProvider(
        LocalMarkdownTheme provides theme,
        LocalImageRenderer provides imageContent,
        LocalOnLinkClick provides onLinkClick,
    ) {
        val column = @Composable {
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .then(if (enableScroll) Modifier.verticalScroll(scrollState) else Modifier),
                verticalArrangement = Arrangement.spacedBy(theme.blockSpacing),
            ) {
                header?.invoke()
                MarkdownBlockChildren(document)
                footer?.invoke()
            }
        }
        if (selectable) PersistentSelectionContainer(documentKey = document) { column() } else column()
    }
}

/** Draws the block children of [node] one under another, skipping blank lines. */
@Composable
fun MarkdownBlockChildren(node: ContainerNode, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(LocalMarkdownTheme.current.blockSpacing),
    ) {
        node.children.filter { it !is BlankLine }.forEach { child ->
            val revision = blockRenderRevision(child)
            key(child.stableKey, revision) {
                BlockRenderer(block = child, contentRevision = revision)
            }
        }
    }
}

/**
 * A column of [items] drawn by [content], [spacing] apart. [estimatedItemHeight] is a hint for a
 * deferred layout and is not used by this plain column.
 */
@Composable
fun <T> DeferredMarkdownColumn(
    items: List<T>,
    modifier: Modifier = Modifier,
    spacing: Dp,
    estimatedItemHeight: Float = 0f,
    content: @Composable (Int, T) -> Unit,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(spacing)) {
        items.forEachIndexed { index, item -> content(index, item) }
    }
}

/** Without an image loader the renderer shows the image's alt text, or its URL. */
@Composable
fun DefaultMarkdownImage(data: MarkdownImageData, modifier: Modifier = Modifier) {
    val theme = LocalMarkdownTheme.current
    BasicText(
        text = data.altText.ifEmpty { data.url },
        modifier = modifier,
        style = theme.bodyStyle.copy(color = theme.blockQuoteTextColor),
    )
}
