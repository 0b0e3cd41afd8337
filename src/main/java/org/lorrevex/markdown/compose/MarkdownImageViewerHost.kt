package org.lorrevex.markdown.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.lorrevex.markdown.MarkdownImageBlock

/** How far an image has loaded. */
enum class MarkdownImageLoadState { Loading, Success, Error }

/**
 * A loaded (or loading) image: [content] draws it, [intrinsicSize] is its size in pixels once
 * known, [progress] its load progress from 0 to 1 when known.
 */
class MarkdownImageContent(
    val loadState: MarkdownImageLoadState,
    val intrinsicSize: IntSize? = null,
    val progress: Float? = null,
    val content: @Composable (Modifier) -> Unit,
)

/** Where the full-screen image viewer is drawn. */
enum class MarkdownImageViewerPresentation {
    /** In a window of its own above the app. */
    PlatformWindow,

    /** Inside the host's own layout. */
    InLayout,
}

/** Which image the viewer shows; null when it is closed. */
@Stable
class MarkdownImageViewerState {
    var openImage: MarkdownImageBlock? by mutableStateOf(null)

    fun open(image: MarkdownImageBlock) {
        openImage = image
    }

    fun close() {
        openImage = null
    }
}

/** The images of one host, in document order, for paging in the viewer. */
@Stable
class MarkdownImageGallery {
    private val images = LinkedHashMap<String, MarkdownImageBlock>()

    fun register(image: MarkdownImageBlock) {
        images[image.metadata.key] = image
    }

    val all: List<MarkdownImageBlock> get() = images.values.toList()
}

private val LocalMarkdownImageLoader: ProvidableCompositionLocal<(@Composable (MarkdownImageBlock) -> MarkdownImageContent)?> =
    staticCompositionLocalOf { null }
private val LocalMarkdownImageViewerState: ProvidableCompositionLocal<MarkdownImageViewerState?> =
    staticCompositionLocalOf { null }
private val LocalMarkdownImageGallery: ProvidableCompositionLocal<MarkdownImageGallery?> =
    staticCompositionLocalOf { null }

/** The image's content from the host's loader; null outside a [MarkdownImageViewerHost]. */
@Composable
fun markdownImageContent(block: MarkdownImageBlock): MarkdownImageContent? {
    currentMarkdownImageGallery()?.register(block)
    return LocalMarkdownImageLoader.current?.invoke(block)
}

@Composable
fun currentMarkdownImageViewerState(): MarkdownImageViewerState? = LocalMarkdownImageViewerState.current

@Composable
fun currentMarkdownImageGallery(): MarkdownImageGallery? = LocalMarkdownImageGallery.current

/** Opens [block] in the viewer on a click; does nothing without a viewer. */
fun Modifier.openMarkdownImageOnClick(
    viewerState: MarkdownImageViewerState?,
    block: MarkdownImageBlock,
    viewerImages: MarkdownImageGallery?,
): Modifier = if (viewerState == null) {
    this
} else {
    clickable {
        viewerImages?.register(block)
        viewerState.open(block)
    }
}

/** The narrowest a figure caption is laid out: 12 body em. */
fun figureCaptionMinimumWidthDp(style: MarkdownStyle): Dp =
    (style.body.fontSize.value * 12f).dp

/** Draws a figure's caption in the footnote style. */
@Composable
fun DefaultMarkdownFigureCaption(
    caption: org.lorrevex.markdown.MarkdownText,
    style: MarkdownStyle,
    modifier: Modifier,
    inlineSlots: MarkdownInlineSlots,
    onLinkClick: ((String) -> Unit)?,
    onFootnoteClick: ((String) -> Unit)?,
) {
    MarkdownTextBlock(
        text = caption,
        style = style.footnoteContentTextStyle(),
        markdownStyle = style,
        inlineSlots = inlineSlots,
        onLinkClick = onLinkClick,
        onFootnoteClick = onFootnoteClick,
        modifier = modifier,
    )
}

/**
 * Hosts [content] with images loaded by [imageLoader]; a clicked image opens the full-screen
 * viewer, which pages through the host's images.
 */
@Composable
fun MarkdownImageViewerHost(
    imageLoader: @Composable (MarkdownImageBlock) -> MarkdownImageContent,
    modifier: Modifier = Modifier,
    presentation: MarkdownImageViewerPresentation = MarkdownImageViewerPresentation.PlatformWindow,
    viewerActions: @Composable RowScope.(MarkdownImageBlock) -> Unit = {},
    content: @Composable () -> Unit,
) {
    val viewerState = remember { MarkdownImageViewerState() }
    val gallery = remember { MarkdownImageGallery() }
    CompositionLocalProvider(
        LocalMarkdownImageLoader provides imageLoader,
        LocalMarkdownImageViewerState provides viewerState,
        LocalMarkdownImageGallery provides gallery,
    ) {
        Box(modifier) {
            content()
        }
    }
    // The viewer pages through the images the host has seen, in document order.
    viewerState.openImage?.let { image ->
        val viewer = @Composable { viewerModifier: Modifier ->
            MarkdownImageViewer(
                image = image,
                imageProvider = imageLoader,
                onDismiss = viewerState::close,
                modifier = viewerModifier,
                actions = viewerActions,
                images = gallery.all,
            )
        }
        when (presentation) {
            MarkdownImageViewerPresentation.PlatformWindow -> Dialog(
                onDismissRequest = viewerState::close,
                properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
            ) { viewer(Modifier.fillMaxSize()) }

            MarkdownImageViewerPresentation.InLayout -> viewer(Modifier.fillMaxSize())
        }
    }
}
