/*
 * Shows a fullscreen, horizontally paged viewer for Markdown images. It has a tap-toggled top bar
 * holding a close button, a 1-based position counter and caller actions, with a fading black scrim
 * behind it, and optional side arrows. The pager's own scrolling is off: a draggable modifier adds
 * up drag distance in a gesture record, and on release a target page is resolved and handed to a
 * local settleToPage, which the arrows and each page's callbacks also use. settleToPage sets
 * intendedPage first, so the counter, arrows and actions follow the target before the scroll
 * animation ends.
 */
package org.lorrevex.markdown.compose

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.lorrevex.markdown.MarkdownImageBlock
import org.lorrevex.markdown.compose.generated.resources.Res
import org.lorrevex.markdown.compose.generated.resources.ic_chevron_left_24dp
import org.lorrevex.markdown.compose.generated.resources.ic_chevron_right_24dp
import org.lorrevex.markdown.compose.generated.resources.close_image_viewer
import org.lorrevex.markdown.compose.generated.resources.next_image
import org.lorrevex.markdown.compose.generated.resources.previous_image

/**
 * Duration of the top bar's fade and half-height slide, used for both showing and hiding.
 */
private const val ImageViewerTransitionMillis = 240
/**
 * Number of fade segments in the scrim; the loop below emits this many plus one stops.
 */
private const val ImageViewerScrimFadeStops = 16
/**
 * Fade duration for the side navigation arrows.
 */
private const val ImageViewerControlsFadeMillis = 180

/**
 * Creates a vertical scrim that keeps the full color down to [flatFraction]
 * and then fades it out along a smooth ease curve. Compose gradient brushes
 * interpolate between these stops, avoiding a visible banding stair-step.
 */
private fun Color.smoothMarkdownImageViewerScrimBrush(flatFraction: Float = 0f): Brush {
    // Stop positions are computed as flatFraction plus a share of the remainder, so a value
    // outside [0, 1] would put stops outside the gradient's range.
    require(flatFraction in 0f..1f) {
        "flatFraction must be in [0, 1]"
    }
    val baseAlpha = alpha
    // When flatFraction is positive, a full-color stop at 0 and the first loop stop at
    // flatFraction form a solid band; with 0, the first loop stop already sits at 0 with full
    // color.
    val stops = buildList<Pair<Float, Color>> {
        if (flatFraction > 0f) {
            add(0f to this@smoothMarkdownImageViewerScrimBrush)
        }
        for (index in 0..ImageViewerScrimFadeStops) {
            val fraction = index / ImageViewerScrimFadeStops.toFloat()
            val inverse = 1f - fraction
            // (1 − t)²(1 + 2t) is one minus the smoothstep curve: full alpha at t = 0, zero at t =
            // 1, and flat at both ends. With base alpha 0.6 at t = 0.5 this gives 0.6 × 0.25 × 2 =
            // 0.3.
            val easedAlpha = baseAlpha * inverse * inverse * (fraction * 2f + 1f)
            // Positions are spread evenly over flatFraction..1; for flatFraction 0.25 and index 8
            // the stop sits at 0.25 + 0.75 × 0.5 = 0.625.
            add(
                flatFraction + (1f - flatFraction) * fraction to
                    this@smoothMarkdownImageViewerScrimBrush.copy(alpha = easedAlpha),
            )
        }
    }
    return Brush.verticalGradient(*stops.toTypedArray())
}

/**
 * Returns the fraction of the scrim that stays fully opaque: the system-bar
 * height plus a small allowance for the top-bar controls.
 */
internal fun markdownImageViewerScrimFlatFraction(
    scrimHeightPx: Float,
    systemBarHeightPx: Float,
    topBarHeightPx: Float,
): Float {
    // A zero or negative height cannot be divided by, so a fixed 0.1 is returned instead.
    if (scrimHeightPx <= 0f) return 0.1f
    // The status bar may take the whole scrim, and the top bar allowance is limited to the height
    // left after it, so the sum never exceeds scrimHeightPx.
    val clampedSystemBarHeight = systemBarHeightPx.coerceIn(0f, scrimHeightPx)
    val topBarAllowance = topBarHeightPx
        .coerceIn(0f, scrimHeightPx - clampedSystemBarHeight) * 0.1f
    // Example: a 224 px scrim, a 48 px status bar and a 112 px top bar give an allowance of
    // min(112, 176) × 0.1 = 11.2 and a fraction of 59.2 / 224 ≈ 0.26.
    return ((clampedSystemBarHeight + topBarAllowance) / scrimHeightPx).coerceIn(0f, 1f)
}

/**
 * Opens Markdown images in a fullscreen Compose viewer.
 *
 * Images are paged horizontally; tapping a page toggles the top bar and,
 * where available, the desktop navigation buttons.
 *
 * @param image Image that is shown initially.
 * @param imageProvider Supplies fullscreen content for a pager image.
 * @param onDismiss Called when the viewer is closed.
 * @param modifier Optional modifier for the fullscreen overlay container.
 * @param actions Optional actions rendered at the end of the top bar for the current image.
 * @param images Ordered images paged with swipe gestures.
 * @param onImageChange Reports the image the viewer moves to.
 */
@Composable
internal fun MarkdownImageViewer(
    image: MarkdownImageBlock,
    imageProvider: @Composable (MarkdownImageBlock) -> MarkdownImageContent,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.(MarkdownImageBlock) -> Unit = {},
    images: List<MarkdownImageBlock> = listOf(image),
    onImageChange: (MarkdownImageBlock) -> Unit = {},
) {
    // Deduplicate by key and make sure the opened image is part of the gallery.
    val orderedImages = remember(images, image) {
        // distinctBy keeps the first image for each key, so later duplicates are dropped and pages
        // follow first appearance; an opened image absent from the list is appended as the last
        // page.
        val distinctImages = images.distinctBy { it.metadata.key }
        if (distinctImages.any { it.metadata.key == image.metadata.key }) {
            distinctImages
        } else {
            distinctImages + image
        }
    }
    // The opened image is present after the step above, so the search finds it; coerceAtLeast
    // keeps the index non-negative regardless.
    val initialIndex = orderedImages
        .indexOfFirst { it.metadata.key == image.metadata.key }
        .coerceAtLeast(0)
    // The page count is read through a lambda, so it follows orderedImages when the list changes.
    val imagePagerState = rememberPagerState(initialPage = initialIndex) { orderedImages.size }
    val minimumFlingVelocity = LocalViewConfiguration.current.minimumFlingVelocity
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Per-image flag keyed by metadata key and written by each page; a missing entry counts as
    // true when deciding whether dragging is allowed.
    val framedItems = remember(orderedImages) { mutableStateMapOf<Any?, Boolean>() }
    // Page the viewer is moving to; settleToPage sets it before the scroll animation starts, and
    // it resets to the opened image's index whenever the list changes.
    var intendedPage by remember(orderedImages) { mutableIntStateOf(initialIndex) }
    // Holds the page a drag started from and the distance dragged since then; recreated with the
    // list.
    val pagerGesture = remember(orderedImages) {
        MarkdownImagePagerGesture(initialIndex)
    }
    // Each drag delta is added to dragDistancePx, so the release handler sees the total horizontal
    // travel of the gesture.
    val pagerDragState = remember(imagePagerState, pagerGesture) {
        MarkdownImagePagerDragState(imagePagerState) { dragAmount ->
            pagerGesture.dragDistancePx += dragAmount
        }
    }
    // Not keyed on the list, so the controls keep their visibility across a gallery change.
    var controlsVisible by remember { mutableStateOf(true) }
    // Measured height of the top bar row; it stays 0 until the row's first layout and feeds the
    // scrim size.
    var topBarHeightPx by remember { mutableIntStateOf(0) }

    // The counter, arrows and actions use this target page rather than the pager's own current
    // page, so they update as soon as a move is requested; coerceIn keeps the lookup in range.
    val currentIndex = intendedPage.coerceIn(orderedImages.indices)
    val currentImage = orderedImages[currentIndex]
    val canGoPrevious = currentIndex > 0
    val canGoNext = currentIndex < orderedImages.lastIndex
    MarkdownImageViewerSystemBarsEffect(controlsVisible)

    // Shared by drag release, the arrows and each page's previous/next callbacks. Out-of-range
    // pages are ignored, which covers arrow presses at either end. onImageChange fires on each
    // in-range call, including one that targets the page already shown.
    fun settleToPage(page: Int, pointerVelocity: Float = 0f) {
        if (page !in orderedImages.indices) {
            return
        }
        intendedPage = page
        onImageChange(orderedImages[page])
        scope.launch {
            // draggable reports a rightward fling, which heads toward earlier pages, as positive
            // velocity, so the sign is flipped before it is handed to the pager settle.
            imagePagerState.settleToPageWithoutOvershoot(page, -pointerVelocity)
        }
    }

    Box(
        modifier = modifier.background(Color.Black),
    ) {
        // Dragging is enabled only with more than one image and while the current page has not
        // reported false for its flag.
        val showCurrentFrame = orderedImages.size > 1 &&
            framedItems[orderedImages[currentIndex].metadata.key] != false
        // With userScrollEnabled false, pages move only through the draggable and settleToPage.
        // startDragImmediately during an animation lets a new drag catch the pager without touch
        // slop, and the anchor comes from intendedPage, so a drag that interrupts a settle counts
        // from its target page. Pages are keyed through imageViewerSaveableKey of the image key,
        // so their state follows the image rather than its index.
        HorizontalPager(
            state = imagePagerState,
            modifier = Modifier
                .fillMaxSize()
                .draggable(
                    state = pagerDragState,
                    orientation = Orientation.Horizontal,
                    enabled = showCurrentFrame,
                    startDragImmediately = imagePagerState.isScrollInProgress,
                    onDragStarted = {
                        pagerGesture.anchorPage = intendedPage
                        pagerGesture.dragDistancePx = 0f
                    },
                    onDragStopped = { velocity ->
                        val targetPage = resolveMarkdownImagePagerTarget(
                            pagerGesture.anchorPage,
                            pagerGesture.dragDistancePx,
                            velocity,
                            minimumFlingVelocity,
                            imagePagerState.layoutInfo.pageSize,
                            orderedImages.size,
                        )
                        settleToPage(targetPage, velocity)
                    },
                ),
            userScrollEnabled = false,
            key = { index -> imageViewerSaveableKey(orderedImages[index].metadata.key) },
            overscrollEffect = null,
        ) { pageIndex ->
            val pageImage = orderedImages[pageIndex]
            // Each page is told whether it is current, whether the gallery has several images and
            // whether it has neighbours; its previous/next callbacks use its own index ± 1, and
            // its flag callback writes framedItems under its key.
            MarkdownImageViewerPage(
                pageImage,
                imageProvider,
                onDismiss,
                pageIndex == currentIndex,
                orderedImages.size > 1,
                pageIndex > 0,
                pageIndex < orderedImages.lastIndex,
                { settleToPage(pageIndex - 1) },
                { settleToPage(pageIndex + 1) },
                { controlsVisible = !controlsVisible },
                { visible -> framedItems[pageImage.metadata.key] = visible },
                Modifier.fillMaxSize(),
            )
        }

        // Side arrows appear only where markdownImageViewerHasDesktopNavigation is set and there
        // is more than one image to page through.
        if (markdownImageViewerHasDesktopNavigation && orderedImages.size > 1) {
            AnimatedVisibility(
                visible = controlsVisible,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp),
                enter = fadeIn(tween(ImageViewerControlsFadeMillis)),
                exit = fadeOut(tween(ImageViewerControlsFadeMillis)),
            ) {
                // Disabled on the first page; settleToPage would ignore index −1 in any case.
                MarkdownImageNavigationButton(
                    enabled = canGoPrevious,
                    onClick = { settleToPage(currentIndex - 1) },
                    icon = Res.drawable.ic_chevron_left_24dp,
                    contentDescription = stringResource(Res.string.previous_image),
                )
            }
            AnimatedVisibility(
                visible = controlsVisible,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 16.dp),
                enter = fadeIn(tween(ImageViewerControlsFadeMillis)),
                exit = fadeOut(tween(ImageViewerControlsFadeMillis)),
            ) {
                // Disabled on the last page, matching the range check in settleToPage.
                MarkdownImageNavigationButton(
                    enabled = canGoNext,
                    onClick = { settleToPage(currentIndex + 1) },
                    icon = Res.drawable.ic_chevron_right_24dp,
                    contentDescription = stringResource(Res.string.next_image),
                )
            }
        }

        // The top bar slides up by half its own height while fading, both when it appears and when
        // it leaves.
        AnimatedVisibility(
            visible = controlsVisible,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(tween(ImageViewerTransitionMillis, easing = FastOutSlowInEasing)) +
                slideInVertically(tween(ImageViewerTransitionMillis, easing = FastOutSlowInEasing)) { -it / 2 },
            exit = fadeOut(tween(ImageViewerTransitionMillis, easing = FastOutSlowInEasing)) +
                slideOutVertically(tween(ImageViewerTransitionMillis, easing = FastOutSlowInEasing)) { -it / 2 },
        ) {
            // topBarHeightPx comes from the row's onSizeChanged below, so the first frame sizes
            // the scrim with a zero top bar and the next recomposition corrects it.
            val topBarHeight = with(density) { topBarHeightPx.toDp() }
            val systemBarHeightPx = WindowInsets.statusBars.getTop(density).toFloat()
            // The scrim extends 32 dp past the top bar, so the fade runs below the controls.
            // Example at density 2: a 48 px status bar and a 112 px top bar give 24 + 56 + 32 =
            // 112 dp.
            val scrimHeight = with(density) { systemBarHeightPx.toDp() } + topBarHeight + 32.dp
            val flatFraction = markdownImageViewerScrimFlatFraction(
                scrimHeightPx = with(density) { scrimHeight.toPx() },
                systemBarHeightPx = systemBarHeightPx,
                topBarHeightPx = topBarHeightPx.toFloat(),
            )
            // Rebuilt only when flatFraction changes, such as after the top bar is first measured
            // or the status bar inset changes.
            val scrimBrush = remember(flatFraction) {
                Color.Black.copy(alpha = 0.6f).smoothMarkdownImageViewerScrimBrush(flatFraction)
            }
            Box(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Drawn before the controls so they sit on top of it; unlike the row, it has no
                // status bar padding and so also covers the status bar area.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(scrimHeight)
                        .background(scrimBrush),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding(),
                ) {
                    // Reports its height into topBarHeightPx; that height includes the 6 dp
                    // vertical padding but not the status bar inset added by the parent.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 6.dp)
                            .onSizeChanged { size -> topBarHeightPx = size.height },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Gives the close icon a 24% black circular backing.
                        Surface(
                            shape = CircleShape,
                            color = Color.Black.copy(alpha = 0.24f),
                        ) {
                            IconButton(
                                onClick = onDismiss,
                                modifier = Modifier.markdownClickablePointer(),
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.Close,
                                    contentDescription = stringResource(
                                        Res.string.close_image_viewer,
                                    ),
                                    tint = Color.White,
                                )
                            }
                        }
                        Row(
                            modifier = Modifier.padding(start = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Shows the 1-based position; SizeTransform with clipping off lets a
                            // width change, as from 9 to 10, animate without cropping the digits.
                            AnimatedContent(
                                targetState = currentIndex + 1,
                                transitionSpec = {
                                    (fadeIn(tween(120)) togetherWith fadeOut(tween(120))) using
                                        SizeTransform(clip = false) { _, _ ->
                                            tween(120, easing = FastOutSlowInEasing)
                                        }
                                },
                                contentAlignment = Alignment.CenterStart,
                                label = "Markdown image index",
                            ) { displayIndex ->
                                Text(
                                    text = displayIndex.toString(),
                                    color = Color.White,
                                    style = MaterialTheme.typography.titleLarge,
                                )
                            }
                            Text(
                                text = " / ${orderedImages.size}",
                                color = Color.White,
                                style = MaterialTheme.typography.titleLarge,
                            )
                        }
                        // Pushes the caller's actions to the far end of the row.
                        Spacer(Modifier.weight(1f))
                        // Actions receive the target image, which can change before the pager
                        // finishes scrolling.
                        actions(currentImage)
                    }
                }
            }
        }
    }
}

/**
 * Circular 48 dp arrow button. When it is disabled, its backing drops from alpha 0.32 to 0.16 and
 * its whole content is drawn at 0.54 opacity, and the pointer modifier gets the same enabled flag.
 */
@Composable
private fun MarkdownImageNavigationButton(
    enabled: Boolean,
    onClick: () -> Unit,
    icon: DrawableResource,
    contentDescription: String,
) {
    val backgroundColor = Color.Black.copy(alpha = if (enabled) 0.32f else 0.16f)
    Surface(
        modifier = Modifier
            .size(48.dp)
            .alpha(if (enabled) 1f else 0.54f),
        shape = CircleShape,
        color = backgroundColor,
    ) {
        // Fills the 48 dp surface, so the whole circle responds to clicks.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .fillMaxSize()
                .markdownClickablePointer(enabled),
            enabled = enabled,
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = contentDescription,
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
        }
    }
}
