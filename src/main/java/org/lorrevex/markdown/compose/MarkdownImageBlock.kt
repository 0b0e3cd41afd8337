/*
 * Renders a Markdown image block either as a link-text fallback or as a sized image with an
 * optional caption. If there is no image content or loading failed, the description (or the
 * destination, when the description is blank) becomes one link span over the whole text, followed
 * by the caption. Otherwise, BoxWithConstraints supplies the available width. The image width and
 * aspect ratio come from the block's pixel sizes or the content's intrinsic size, and the image
 * and caption are laid out in a centred column. The viewer state and gallery read from the
 * composition go to the click modifier, so a tap on the image can open it in the viewer.
 */
package org.lorrevex.markdown.compose

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.lorrevex.markdown.MarkdownImageBlock
import org.lorrevex.markdown.MarkdownText
import org.lorrevex.markdown.MarkdownTextMark
import org.lorrevex.markdown.MarkdownTextRange
import org.lorrevex.markdown.MarkdownTextSpan

@Composable
fun DefaultMarkdownImageBlock(
    block: MarkdownImageBlock,
    style: MarkdownStyle,
    onLinkClick: ((String) -> Unit)? = null,
    inlineSlots: MarkdownInlineSlots = DefaultMarkdownInlineSlots,
) {
    // A null or blank description falls back to the destination, so a description of "  " displays
    // the destination string itself.
    val display = block.description?.takeIf { it.isNotBlank() } ?: block.destination
    // A null result here, or a content whose load state is Error, selects the text fallback below
    // instead of the image layout.
    val imageContent = markdownImageContent(block)
    val viewerState = currentMarkdownImageViewerState()
    val viewerImages = currentMarkdownImageGallery()
    Column(Modifier.fillMaxWidth()) {
        if (imageContent == null || imageContent.loadState == MarkdownImageLoadState.Error) {
            // Without an image, the description is shown as a link to the destination.
            if (block.caption == null) {
                MarkdownSelectionScope(markdownSelectionKey(block.metadata.key, "description")) {
                    // The single span runs from 0 to display.length, so every character of the
                    // shown text links to block.destination with block.title.
                    MarkdownTextBlock(
                        text = MarkdownText(
                            text = display,
                            spans = listOf(
                                MarkdownTextSpan(
                                    range = MarkdownTextRange(0, display.length),
                                    mark = MarkdownTextMark.Link(
                                        destination = block.destination,
                                        title = block.title,
                                    ),
                                ),
                            ),
                        ),
                        style = style.body,
                        markdownStyle = style,
                        inlineSlots = inlineSlots,
                        onLinkClick = onLinkClick,
                        null,
                    )
                }
            } else {
                MarkdownTextBlock(
                    text = MarkdownText(
                        text = display,
                        spans = listOf(
                            MarkdownTextSpan(
                                range = MarkdownTextRange(0, display.length),
                                mark = MarkdownTextMark.Link(
                                    destination = block.destination,
                                    title = block.title,
                                ),
                            ),
                        ),
                    ),
                    style = style.body,
                    markdownStyle = style,
                    inlineSlots = inlineSlots,
                    onLinkClick = onLinkClick,
                    null,
                )
            }
            // In the fallback the caption sits under the link text at its natural width. It uses
            // the same "caption" selection key as the image branch.
            block.caption?.let { caption ->
                MarkdownSelectionScope(markdownSelectionKey(block.metadata.key, "caption")) {
                    DefaultMarkdownFigureCaption(
                        caption = caption,
                        style = style,
                        modifier = Modifier,
                        inlineSlots = inlineSlots,
                        onLinkClick = onLinkClick,
                        null,
                    )
                }
            }
        } else {
            BoxWithConstraints(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                val intrinsic = imageContent.intrinsicSize
                // Each axis is chosen separately: an explicit block pixel size wins, otherwise the
                // intrinsic size is used. So a block can give only a width and still take its
                // height from the content.
                val intrinsicWidth = block.widthPixels ?: intrinsic?.width
                val intrinsicHeight = block.heightPixels ?: intrinsic?.height
                // For example, 800 by 400 gives 2.0. A missing dimension or a zero height gives
                // null, and the box then gets no aspect ratio.
                val aspectRatio = if (intrinsicWidth != null && intrinsicHeight != null && intrinsicHeight > 0) {
                    intrinsicWidth.toFloat() / intrinsicHeight.toFloat()
                } else {
                    null
                }
                // The pixel width is used as a dp value, capped at maxWidth. For example, 800 with
                // maxWidth 360.dp gives 360.dp, and an unknown width fills maxWidth.
                val imageWidth = intrinsicWidth?.let { width -> width.dp.coerceAtMost(maxWidth) } ?: maxWidth
                val captionMinimumWidth = figureCaptionMinimumWidthDp(style)
                // The column is at least the caption minimum width but never wider than maxWidth.
                // For example, an image of 100.dp, a caption minimum of 200.dp and a maxWidth of
                // 360.dp give a 200.dp column with the image centred in it.
                val captionWidth = maxOf(imageWidth, captionMinimumWidth).coerceAtMost(maxWidth)
                val imageShape = RoundedCornerShape(style.imageCornerRadius)
                Column(
                    modifier = Modifier.width(captionWidth),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The width is set first so that aspectRatio can derive the height from it.
                    // The border is drawn before clip, which keeps the content inside the rounded
                    // shape, and the click handler covers the clipped area.
                    Box(
                        modifier = Modifier
                            .width(imageWidth)
                            .then(
                                if (aspectRatio != null && aspectRatio > 0f) {
                                    Modifier.aspectRatio(aspectRatio)
                                } else {
                                    Modifier
                                }
                            )
                            .border(
                                width = style.imageOutlineWidth,
                                color = style.imageOutlineColor,
                                shape = imageShape,
                            )
                            .clip(imageShape)
                            .openMarkdownImageOnClick(
                                viewerState = viewerState,
                                block = block,
                                viewerImages = viewerImages,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The content fills the box, and while loading a 24.dp indicator is drawn
                        // centred over it. A null progress is shown as 0.
                        imageContent.content(Modifier.fillMaxSize())
                        if (imageContent.loadState == MarkdownImageLoadState.Loading) {
                            CircularProgressIndicator(
                                progress = { imageContent.progress ?: 0f },
                                modifier = Modifier.size(24.dp),
                                strokeWidth = 2.dp,
                            )
                        }
                    }
                    // Here the caption fills the column, so it takes captionWidth and wraps to
                    // that width.
                    block.caption?.let { caption ->
                        MarkdownSelectionScope(markdownSelectionKey(block.metadata.key, "caption")) {
                            DefaultMarkdownFigureCaption(
                                caption = caption,
                                style = style,
                                modifier = Modifier.fillMaxWidth(),
                                inlineSlots = inlineSlots,
                                onLinkClick = onLinkClick,
                                null,
                            )
                        }
                    }
                }
            }
        }
    }
}
