// Stand-in: the viewer's geometry, written for the callers in MarkdownImageViewer*.kt.
package org.lorrevex.markdown.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntSize
import kotlin.math.max
import kotlin.math.min

/** Android has no desktop-style previous/next buttons in the image viewer. */
internal const val markdownImageViewerHasDesktopNavigation = false

/** Largest scale a settled transform keeps, unless the reset scale is already larger. */
internal const val MarkdownImageViewerMaximumScale = 5f

/**
 * Where an image of [baseSize] pixels sits in a [viewportSize] viewport: at [resetScale] it fits
 * the viewport (or its width, when [isLongImage]) with its top-left corner at [baseOrigin].
 */
internal class MarkdownImageViewerLayout(
    val viewportSize: IntSize,
    val baseSize: Size,
    val resetScale: Float,
    val baseOrigin: Offset,
    val isLongImage: Boolean,
)

/** The translations allowed at one scale; min == max on an axis the image does not overflow. */
internal class MarkdownImageViewerTranslationBounds(
    val minX: Float,
    val maxX: Float,
    val minY: Float,
    val maxY: Float,
)

/**
 * Fits [intrinsicSize] into [viewportSize]; a small image is enlarged at most until its longer
 * side reaches [maxDimensionPx]. A long image fits the width and starts at the top. Null until
 * both sizes are known.
 */
internal fun calculateMarkdownImageViewerLayout(
    viewportSize: IntSize,
    intrinsicSize: IntSize?,
    maxDimensionPx: Float,
): MarkdownImageViewerLayout? {
    if (intrinsicSize == null || intrinsicSize.width <= 0 || intrinsicSize.height <= 0) return null
    if (viewportSize.width <= 0 || viewportSize.height <= 0) return null
    val widthScale = viewportSize.width / intrinsicSize.width.toFloat()
    val heightScale = viewportSize.height / intrinsicSize.height.toFloat()
    val isLongImage = intrinsicSize.height * widthScale > viewportSize.height * 2f
    val fitScale = if (isLongImage) widthScale else min(widthScale, heightScale)
    val resetScale = min(fitScale, max(1f, maxDimensionPx / max(intrinsicSize.width, intrinsicSize.height)))
    val baseSize = Size(intrinsicSize.width.toFloat(), intrinsicSize.height.toFloat())
    return MarkdownImageViewerLayout(
        viewportSize = viewportSize,
        baseSize = baseSize,
        resetScale = resetScale,
        baseOrigin = Offset(
            (viewportSize.width - baseSize.width * resetScale) / 2f,
            max(0f, (viewportSize.height - baseSize.height * resetScale) / 2f),
        ),
        isLongImage = isLongImage,
    )
}

/** A settled image is never smaller than at its reset scale. */
internal fun calculateMarkdownImageViewerMinimumScale(layout: MarkdownImageViewerLayout): Float =
    layout.resetScale

/** Pulls [scale] back into [minimumScale]..5 (or the minimum, when that is larger). */
internal fun coerceMarkdownImageViewerSettledScale(scale: Float, minimumScale: Float): Float =
    scale.coerceIn(minimumScale, max(MarkdownImageViewerMaximumScale, minimumScale))

/** During a pinch the scale may overshoot the settled range by a factor of 2 either way. */
internal fun coerceMarkdownImageViewerGestureScale(targetScale: Float, minimumScale: Float): Float =
    targetScale.coerceIn(minimumScale / 2f, max(MarkdownImageViewerMaximumScale, minimumScale) * 2f)

/** An image narrower (shorter) than the viewport is centred on that axis; a larger one may pan to its edges. */
internal fun calculateMarkdownImageViewerTranslationBounds(
    scale: Float,
    layout: MarkdownImageViewerLayout,
): MarkdownImageViewerTranslationBounds {
    val freeX = layout.viewportSize.width - layout.baseSize.width * scale
    val freeY = layout.viewportSize.height - layout.baseSize.height * scale
    return MarkdownImageViewerTranslationBounds(
        minX = if (freeX < 0f) freeX else freeX / 2f,
        maxX = if (freeX < 0f) 0f else freeX / 2f,
        minY = if (freeY < 0f) freeY else freeY / 2f,
        maxY = if (freeY < 0f) 0f else freeY / 2f,
    )
}

internal fun clampMarkdownImageViewerTranslation(
    translation: Offset,
    layout: MarkdownImageViewerLayout,
    scale: Float,
): Offset {
    val bounds = calculateMarkdownImageViewerTranslationBounds(scale = scale, layout = layout)
    return Offset(
        translation.x.coerceIn(bounds.minX, bounds.maxX),
        translation.y.coerceIn(bounds.minY, bounds.maxY),
    )
}

/**
 * The translation that, after scaling from [previousScale] to [nextScale], puts the image point
 * that was under [origin] under [focalPoint].
 */
internal fun calculateMarkdownImageViewerScaledTranslation(
    translation: Offset,
    previousScale: Float,
    nextScale: Float,
    origin: Offset,
    focalPoint: Offset,
): Offset = focalPoint - (origin - translation) * (nextScale / previousScale)
