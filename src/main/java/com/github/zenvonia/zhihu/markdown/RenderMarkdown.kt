/*
 * Shows HTML or Markdown content as Compose UI, with embedded images and videos and per-segment
 * comment and action sheets. RenderMarkdown and RenderMarkdownText each parse their input into a
 * Document that is remembered per input string, then hand it to RenderMarkdownDocument. That
 * function reads font, line-height and spacing percentages from SettingsStore and draws the
 * document with either PlatformLorrevexMarkdown or the library Markdown composable. In the library
 * path, each image node becomes a RenderVideoBox or a RenderImage. Comment and action sheets are
 * driven by local state that child segments set through the composition-local hosts provided here.
 */
package com.github.zenvonia.zhihu.markdown

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.SegmentCommentHolder
import com.github.zenvonia.zhihu.navigation.Video
import com.github.zenvonia.zhihu.navigation.resolveContent
import com.github.zenvonia.zhihu.platform.ImageGalleryOpener
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.platform.rememberExternalUrlOpener
import com.github.zenvonia.zhihu.platform.rememberImageGalleryOpener
import com.github.zenvonia.zhihu.platform.rememberImageSaver
import com.github.zenvonia.zhihu.platform.rememberImageSharer
import com.hrm.markdown.parser.ast.Document
import com.hrm.markdown.renderer.Markdown
import com.hrm.markdown.renderer.MarkdownImageData
import com.hrm.markdown.renderer.MarkdownTheme
import org.koin.compose.koinInject

/**
 * Draws one Markdown image. A tap opens the gallery at this image, and a long press opens a menu
 * at the press point to preview, open, save or share the image. Every menu action acts on data.url
 * only.
 */
@Composable
fun RenderImage(
    data: MarkdownImageData,
    modifier: Modifier = Modifier,
    imageUrls: List<String> = listOf(data.url),
) {
    val imageGalleryOpener = rememberImageGalleryOpener()
    val externalUrlOpener = rememberExternalUrlOpener()
    val imageSaver = rememberImageSaver()
    val imageSharer = rememberImageSharer()
    // Menu visibility and position live in local state, so the long-press handler and each menu
    // item can change them.
    var menuExpanded by remember { mutableStateOf(false) }
    var menuOffset by remember { mutableStateOf(DpOffset.Zero) }
    val density = LocalDensity.current
    val hapticFeedback = LocalHapticFeedback.current
    // An empty imageUrls list would give the gallery nothing to show, so it falls back to a list
    // holding only this image.
    val resolvedImageUrls = remember(imageUrls, data.url) {
        imageUrls.ifEmpty { listOf(data.url) }
    }
    val width = data.width
    val height = data.height
    // Aspect ratio is derived only when both dimensions are known and positive. For example, width
    // 800 and height 600 give 1.333. Otherwise the image keeps its loaded size and no ratio is
    // forced.
    val imageAspectRatio = if (width != null && height != null && width > 0 && height > 0) {
        width.toFloat() / height.toFloat()
    } else {
        null
    }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here. widthIn caps the image at its declared width in dp,
        // fillMaxWidth then stretches it up to that cap, and aspectRatio turns the resulting width
        // into a height before clipping.
        AsyncImage(
            model = rememberMarkdownImageModel(data.url),
            contentDescription = data.altText,
            modifier = modifier
                .then(data.width?.takeIf { it > 0 }?.let { Modifier.widthIn(max = it.dp) } ?: Modifier)
                .fillMaxWidth()
                .then(imageAspectRatio?.let { Modifier.aspectRatio(it) } ?: Modifier)
                .clip(MaterialTheme.shapes.medium)
                .pointerInput(data, resolvedImageUrls) {
                    detectTapGestures(
                        onTap = {
                            openGallery(
                                imageUrls = resolvedImageUrls,
                                data = data,
                                imageGalleryOpener = imageGalleryOpener,
                            )
                        },
                        onLongPress = { position ->
                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            menuOffset = with(density) { DpOffset(position.x.toDp(), position.y.toDp()) }
                            menuExpanded = true
                        },
                    )
                },
        )

        // Keeps the menu labels out of the surrounding selectable text.
        DisableSelection {
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
                offset = menuOffset,
            ) {
                // Same action as a plain tap on the image.
                DropdownMenuItem(
                    text = { Text("预览") },
                    leadingIcon = { Icon(Icons.Default.Fullscreen, contentDescription = null) },
                    onClick = {
                        menuExpanded = false
                        openGallery(
                            imageUrls = resolvedImageUrls,
                            data = data,
                            imageGalleryOpener = imageGalleryOpener,
                        )
                    },
                )
                // Hands the raw image URL to the platform's external opener rather than the in-app
                // gallery.
                DropdownMenuItem(
                    text = { Text("查看原图") },
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null) },
                    onClick = {
                        menuExpanded = false
                        externalUrlOpener(data.url)
                    },
                )
                DropdownMenuItem(
                    text = { Text("保存图片") },
                    leadingIcon = { Icon(Icons.Default.Save, contentDescription = null) },
                    onClick = {
                        menuExpanded = false
                        imageSaver(data.url)
                    },
                )
                DropdownMenuItem(
                    text = { Text("分享图片") },
                    leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
                    onClick = {
                        menuExpanded = false
                        imageSharer(data.url)
                    },
                )
            }
        }
    }
}

/**
 * Opens the gallery at the first position of this image's URL in the list. With [a, b, c] and url
 * b it starts at index 1. A URL that is not in the list starts at 0, and a duplicated URL starts
 * at its first occurrence.
 */
private fun openGallery(
    imageUrls: List<String>,
    data: MarkdownImageData,
    imageGalleryOpener: ImageGalleryOpener,
) {
    val startIndex = imageUrls.indexOf(data.url).takeIf { it >= 0 } ?: 0
    imageGalleryOpener(imageUrls, startIndex)
}

/**
 * Shows a 16:9 clickable placeholder for an embedded video that navigates to the Video destination
 * for videoId. A thumbnail is drawn only when one is given.
 */
@Composable
fun RenderVideoBox(
    videoId: Long,
    thumbnailUrl: String?,
    modifier: Modifier = Modifier,
) {
    val navigator = LocalNavigator.current
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable { navigator.onNavigate(Video(videoId)) },
        contentAlignment = Alignment.TopStart,
    ) {
        // With no thumbnail, only the surfaceVariant background shows behind the play button.
        if (thumbnailUrl != null) {
            AsyncImage(
                model = rememberMarkdownImageModel(thumbnailUrl),
                contentDescription = "视频封面",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The Surface handles its own clicks, so taps on the play button do not reach the box's
        // clickable. It therefore triggers the same navigation itself.
        Surface(
            onClick = { navigator.onNavigate(Video(videoId)) },
            modifier = Modifier.align(Alignment.Center),
            shape = CircleShape,
            color = Color.Black.copy(alpha = 0.56f),
            content = {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.padding(8.dp).size(32.dp),
                )
            },
        )
    }
}

// Provides a view configuration with a zero double-tap timeout so the content never detects double taps.
@Composable
private fun NoDoubleClickSelectionScope(content: @Composable () -> Unit) {
    val originalViewConfiguration = LocalViewConfiguration.current
    // Keyed on the inherited configuration, so a new parent configuration rebuilds the override.
    val noDoubleClickViewConfiguration = remember(originalViewConfiguration) {
        // Kotlin interface delegation forwards every other ViewConfiguration member to the
        // inherited one. Only the double-tap timeout changes.
        object : ViewConfiguration by originalViewConfiguration {
            override val doubleTapTimeoutMillis: Long = 0L
        }
    }
    CompositionLocalProvider(
        LocalViewConfiguration provides noDoubleClickViewConfiguration,
    ) {
        content()
    }
}

/**
 * Renders HTML by converting it to a Markdown AST. The parse is remembered per html string, so
 * recompositions with the same input skip it. No source Markdown text exists on this path, so null
 * is passed on.
 */
@Composable
fun RenderMarkdown(
    html: String,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
    selectable: Boolean = true,
    enableScroll: Boolean = true,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    useLorrevexRenderer: Boolean = false,
) {
    val document = remember(html) { htmlToMdAst(html) }
    RenderMarkdownDocument(
        document = document,
        sourceMarkdown = null,
        modifier = modifier,
        scrollState = scrollState,
        selectable = selectable,
        enableScroll = enableScroll,
        header = header,
        footer = footer,
        useLorrevexRenderer = useLorrevexRenderer,
    )
}

/**
 * Renders Markdown text. The raw string is passed along as sourceMarkdown, which only the Lorrevex
 * renderer receives.
 */
@Composable
fun RenderMarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
    selectable: Boolean = true,
    enableScroll: Boolean = true,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    useLorrevexRenderer: Boolean = false,
) {
    val document = remember(markdown) { markdownToMdAst(markdown) }
    RenderMarkdownDocument(
        document = document,
        sourceMarkdown = markdown,
        modifier = modifier,
        scrollState = scrollState,
        selectable = selectable,
        enableScroll = enableScroll,
        header = header,
        footer = footer,
        useLorrevexRenderer = useLorrevexRenderer,
    )
}

/**
 * Shared renderer for both entry points. It owns the comment and action sheet state, provides the
 * hosts that let content segments open those sheets, and picks the renderer.
 */
@Composable
private fun RenderMarkdownDocument(
    document: Document,
    sourceMarkdown: String?,
    modifier: Modifier,
    scrollState: ScrollState,
    selectable: Boolean,
    enableScroll: Boolean,
    header: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
    useLorrevexRenderer: Boolean,
) {
    // Every image in the document shares this one URL list, so the gallery can page through all
    // images from whichever one was tapped.
    val previewImageUrls = remember(document) {
        previewImageUrls(document)
    }
    val navigator = LocalNavigator.current
    val externalUrlOpener = rememberExternalUrlOpener()
    val settingsStore = koinInject<SettingsStore>()
    // Settings are whole percentages, where 100 means unscaled. contentLineHeight 160 means a line
    // height of 1.6 times the font size.
    val contentFontSize = settingsStore.getInt("contentFontSize", 100)
    val contentLineHeight = settingsStore.getInt("contentLineHeight", 160)
    val contentBlockSpacing = settingsStore.getInt("contentBlockSpacing", 100)
    // activeComment decides whether the comment sheet is visible. pendingComment keeps the last
    // holder, so after dismissal the sheet stays composed with visible set to false instead of
    // disappearing at once.
    var activeComment by remember { mutableStateOf<SegmentCommentHolder?>(null) }
    var pendingComment by remember { mutableStateOf<SegmentCommentHolder?>(null) }
    var pendingAction by remember { mutableStateOf<SegmentActionSheetState?>(null) }
    // Setting both fields together makes the sheet visible and gives it content in the same step.
    val commentHost: (SegmentCommentHolder) -> Unit = { holder ->
        activeComment = holder
        pendingComment = holder
    }
    CompositionLocalProvider(
        LocalSegmentCommentHost provides commentHost,
        LocalSegmentActionSheetHost provides { action ->
            pendingAction = action
        },
    ) {
        SegmentHighlightInteractionHost(document) {
            Box(
                modifier = modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                NoDoubleClickSelectionScope {
                    // resolveContent maps a URL to an in-app destination when it recognizes one.
                    // Any other URL goes to the external opener.
                    val onLinkClick: (String) -> Unit = { url ->
                        val content = resolveContent(url)
                        if (content != null) {
                            navigator.onNavigate(content)
                        } else {
                            externalUrlOpener(url)
                        }
                    }
                    // The Lorrevex renderer is used only when the caller asks for it and the
                    // platform reports it as available. Otherwise the library renderer below is
                    // used.
                    if (useLorrevexRenderer && isLorrevexMarkdownRendererAvailable()) {
                        // The stored math font is passed on only when it is "stix". Any other
                        // value, including the default "lete", becomes null.
                        val mathFontName = settingsStore.getString(
                            key = "duo3_lorrevex_math_font",
                            default = "lete",
                        )
                        PlatformLorrevexMarkdown(
                            document = document,
                            sourceMarkdown = sourceMarkdown,
                            imageUrls = previewImageUrls,
                            scrollState = scrollState,
                            selectable = selectable,
                            enableScroll = enableScroll,
                            fontScale = contentFontSize / 100f,
                            lineHeightScale = contentLineHeight / 100f,
                            blockSpacingScale = contentBlockSpacing / 100f,
                            mathFontName = mathFontName.takeIf { it == "stix" },
                            onLinkClick = onLinkClick,
                            header = header,
                            footer = footer,
                        )
                    } else {
                        val markdownMathFont = rememberMarkdownMathFont()
                        val baseTheme = MarkdownTheme.material3()
                        // With contentFontSize 120 and contentLineHeight 160, body text is 16sp ×
                        // 1.2 = 19.2sp, and the line height is 19.2sp × 1.6 = 30.72sp. Block
                        // spacing is scaled by its own percentage.
                        val scaledFontSize = 16.sp * contentFontSize.toFloat() / 100f
                        val scaledTheme = baseTheme.copy(
                            bodyStyle = baseTheme.bodyStyle.copy(
                                fontSize = scaledFontSize,
                                lineHeight = scaledFontSize * contentLineHeight.toFloat() / 100f,
                            ),
                            blockSpacing = baseTheme.blockSpacing * (contentBlockSpacing / 100f),
                            mathFont = markdownMathFont ?: baseTheme.mathFont,
                            mathFontSize = contentFontSize.toFloat() * 18f / 100f,
                        )
                        Markdown(
                            document = document,
                            theme = scaledTheme,
                            scrollState = scrollState,
                            selectable = selectable,
                            enableScroll = enableScroll,
                            header = header,
                            footer = footer,
                            imageContent = { data, imageModifier ->
                                val videoId = data.attributes["videoId"]?.toLongOrNull()
                                if (videoId != null) {
                                    // An empty image URL means there is no thumbnail.
                                    RenderVideoBox(videoId, data.url.ifEmpty { null }, imageModifier)
                                } else {
                                    RenderImage(data = data, modifier = imageModifier, imageUrls = previewImageUrls)
                                }
                            },
                            onLinkClick = onLinkClick,
                        )
                    }
                }
            }
        }
    }
    // The comment sheet is composed outside the content tree, after the content, and its
    // visibility follows activeComment.
    pendingComment?.let { currentComment ->
        LocalSegmentCommentSheet.current(
            activeComment != null,
            { activeComment = null },
            currentComment,
        )
    }
    // The action sheet is shown whenever a segment has set a pending action through
    // LocalSegmentActionSheetHost.
    pendingAction?.let { action ->
        // The sheet's "查看评论" opens the comments through the same host as the content.
        CompositionLocalProvider(LocalSegmentCommentHost provides commentHost) {
            SegmentActionSheet(action)
        }
    }
}
