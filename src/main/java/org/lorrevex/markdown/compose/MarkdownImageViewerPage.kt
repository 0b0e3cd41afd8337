package org.lorrevex.markdown.compose

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.lorrevex.markdown.MarkdownImageBlock

/** Renders one image in fit-to-screen mode with direct touch and keyboard transforms. */
@Composable
fun MarkdownImageViewerPage(
    image: MarkdownImageBlock,
    imageProvider: @Composable (MarkdownImageBlock) -> MarkdownImageContent,
    onDismiss: () -> Unit,
    active: Boolean,
    allowHorizontalPageSwipe: Boolean,
    canGoPrevious: Boolean,
    canGoNext: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onToggleControls: () -> Unit,
    onDefaultWidthChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Converts the 48 dp keyboard pan step to pixels, since all translations are kept in pixels.
    val panDistancePx = with(density) { DESKTOP_KEYBOARD_PAN_DISTANCE.toPx() }
    // imageProvider is composable, so it is called here during composition; the returned content
    // supplies the intrinsic size, load state, progress and the composable that draws the image.
    val content = imageProvider(image)
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    val decaySpec = rememberSplineBasedDecay<Float>()
    // Keyed on image, so a new image starts with a zero viewport and an untransformed state; the
    // real size is written from the BoxWithConstraints constraints below.
    val viewportSize = remember(image) { mutableStateOf(IntSize.Zero) }
    val scale = remember(image) { mutableFloatStateOf(1f) }
    val translation = remember(image) { mutableStateOf(Offset.Zero) }
    // False until a gesture, key, wheel step or reset touches the transform; while false and no
    // animation runs, displayedScale and displayedTranslation ignore the stored values and show
    // the layout's reset transform.
    val userModifiedTransform = remember(image) { mutableStateOf(false) }
    // Last touch position or pinch centroid, used by settleTransform as the point to rescale
    // around; it stays null until the first touch on this image.
    val pointerLocation = remember(image) { mutableStateOf<Offset?>(null) }
    // Holds the running settle, reset, zoom or fling coroutine; a non-null value also makes the
    // display follow the stored state, so every cancel of it is followed by clearing or replacing
    // it.
    val animationJob = remember(image) { mutableStateOf<Job?>(null) }
    val maxImageDimension = with(density) { 600.dp.toPx() }
    // Recomputed only when the viewport size, the image's intrinsic size or the 600 dp limit in
    // pixels changes; when the result is null, no transform input acts and the image is drawn
    // invisibly.
    val layout =
        remember(viewportSize.value, content.intrinsicSize, maxImageDimension) {
            calculateMarkdownImageViewerLayout(
                viewportSize = viewportSize.value,
                intrinsicSize = content.intrinsicSize,
                maxDimensionPx = maxImageDimension,
            )
        }
    // Falls back to 1f without a layout; this floor is what the zoom, settle and fling paths pass
    // to the scale coercion helper.
    val minimumScale =
        remember(layout) {
            layout?.let(::calculateMarkdownImageViewerMinimumScale) ?: 1f
        }
    // True when the displayed scale is within 0.01 of the reset scale, or when there is no layout;
    // e.g. with a reset scale of 0.5, a displayed 0.505 still counts as default width while 0.52
    // does not. It decides whether arrow keys pan or page and is reported through
    // onDefaultWidthChanged.
    val fillsDefaultWidth =
        layout?.let {
            abs(
                displayedScale(userModifiedTransform, animationJob, scale, it) -
                    it.resetScale,
            ) < 0.01f
        } ?: true

    // Runs when a new layout arrives, such as after a viewport resize: an untouched image snaps to
    // the new reset transform, while a user-adjusted one keeps its zoom but is coerced into the
    // new scale range and clamped into the new bounds, with no animation.
    LaunchedEffect(layout, minimumScale) {
        val viewerLayout = layout ?: return@LaunchedEffect
        // A running animation targets values from the old layout, so it is stopped and cleared
        // before the state is rewritten.
        animationJob.value?.cancel()
        animationJob.value = null
        if (!userModifiedTransform.value) {
            scale.floatValue = viewerLayout.resetScale
            translation.value = viewerLayout.baseOrigin
        } else {
            // Scale is coerced first because the clamp below needs the final scale to work out the
            // translation bounds.
            scale.floatValue =
                coerceMarkdownImageViewerSettledScale(scale.floatValue, minimumScale)
            translation.value =
                clampMarkdownImageViewerTranslation(
                    translation = translation.value,
                    layout = viewerLayout,
                    scale = scale.floatValue,
                )
        }
    }
    // Fires only when the Boolean changes, not on every recomposition.
    LaunchedEffect(fillsDefaultWidth) { onDefaultWidthChanged(fillsDefaultWidth) }
    // Keyed on image as well, so a new image shown on an active page asks for focus again and the
    // key handler keeps receiving keys.
    LaunchedEffect(active, image) {
        if (active) focusRequester.requestFocus()
    }

    BoxWithConstraints(
        modifier =
            modifier
                .background(Color.Black)
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent { event ->
                    if (!active || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Arrow keys pan a zoomed image and page through images at the default width.
                    if (!fillsDefaultWidth) {
                        // Each arrow moves the image against the key's direction: Up adds the pan
                        // step to translation.y, moving the image down so more of its top comes
                        // into view; panBy clamps the result.
                        val panDelta =
                            when (event.key) {
                                Key.DirectionUp -> Offset(0f, panDistancePx)
                                Key.DirectionDown -> Offset(0f, -panDistancePx)
                                Key.DirectionLeft -> Offset(panDistancePx, 0f)
                                Key.DirectionRight -> Offset(-panDistancePx, 0f)
                                else -> null
                            }
                        // Only arrow keys are consumed here; others fall through to the shared
                        // handling below. Because a zoomed image takes Left and Right here, paging
                        // by key happens only at the default width.
                        if (panDelta != null) {
                            panBy(
                                layout = layout,
                                userModifiedTransform = userModifiedTransform,
                                animationJob = animationJob,
                                scale = scale,
                                translation = translation,
                                delta = panDelta,
                            )
                            return@onPreviewKeyEvent true
                        }
                    }
                    // At the default width Up and Down also reach this when and fall to else, so
                    // they are returned unhandled.
                    when (event.key) {
                        // Consumed even when there is no previous image, so the key does not
                        // travel further on the first page.
                        Key.DirectionLeft -> {
                            if (canGoPrevious) onPrevious()
                            true
                        }

                        Key.DirectionRight -> {
                            if (canGoNext) onNext()
                            true
                        }

                        // Plus and Equals both zoom in by DESKTOP_KEYBOARD_ZOOM_FACTOR around the
                        // viewport centre in one step; e.g. a displayed scale of 2 becomes 2.5
                        // before coercion to the allowed range.
                        Key.Plus,
                        Key.Equals,
                        -> {
                            zoomAround(
                                layout = layout,
                                minimumScale = minimumScale,
                                userModifiedTransform = userModifiedTransform,
                                animationJob = animationJob,
                                scale = scale,
                                translation = translation,
                                scope = scope,
                                focalPoint =
                                    Offset(
                                        viewportSize.value.width / 2f,
                                        viewportSize.value.height / 2f,
                                    ),
                                zoomFactor = DESKTOP_KEYBOARD_ZOOM_FACTOR,
                                animate = false,
                            )
                            true
                        }

                        // Minus applies the inverse factor, 1 / 1.25 = 0.8, so Plus then Minus
                        // returns to the same scale unless coercion clipped the first step.
                        Key.Minus -> {
                            zoomAround(
                                layout = layout,
                                minimumScale = minimumScale,
                                userModifiedTransform = userModifiedTransform,
                                animationJob = animationJob,
                                scale = scale,
                                translation = translation,
                                scope = scope,
                                focalPoint =
                                    Offset(
                                        viewportSize.value.width / 2f,
                                        viewportSize.value.height / 2f,
                                    ),
                                zoomFactor = 1f / DESKTOP_KEYBOARD_ZOOM_FACTOR,
                                animate = false,
                            )
                            true
                        }

                        // Zero animates back to the layout's reset transform with the 220 ms
                        // tween.
                        Key.Zero -> {
                            resetTransform(
                                layout = layout,
                                userModifiedTransform = userModifiedTransform,
                                animationJob = animationJob,
                                scale = scale,
                                translation = translation,
                                scope = scope,
                                animate = true,
                            )
                            true
                        }

                        // Escape dismisses whatever the zoom state.
                        Key.Escape -> {
                            onDismiss()
                            true
                        }

                        else -> false
                    }
                },
    ) {
        // Writing this state during composition feeds the max constraints into the remembered
        // layout; setting an equal size does not change the state, so no extra recomputation
        // follows.
        viewportSize.value = IntSize(constraints.maxWidth, constraints.maxHeight)
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clipToBounds()
                    .pointerInput(active, layout, minimumScale) {
                        // Mouse wheel zooms around the pointer position.
                        awaitPointerEventScope {
                            // The loop lives as long as this pointerInput block, which restarts
                            // whenever active, layout or minimumScale change, so the captured
                            // layout and floor stay current.
                            while (true) {
                                val event = awaitPointerEvent()
                                // Only scroll events are handled here; presses and moves are left
                                // for the drag and tap detectors that follow.
                                if (event.type != PointerEventType.Scroll) continue
                                val change = event.changes.firstOrNull() ?: continue
                                val wheelDeltaY = change.scrollDelta.y
                                // Inactive pages, zero deltas and missing layouts leave the event
                                // unconsumed, so an enclosing scroller can still use it.
                                if (
                                    !active ||
                                    wheelDeltaY == 0f ||
                                    layout == null
                                ) {
                                    continue
                                }
                                // Consumed so the wheel does not also scroll an enclosing
                                // container.
                                change.consume()
                                // The zoom factor is 1.12 raised to the negated wheel delta: a
                                // delta of -1 gives 1.12 (zoom in), +1 gives about 0.893, and +3
                                // gives about 0.712; the pointer position is the focal point.
                                zoomAround(
                                    layout = layout,
                                    minimumScale = minimumScale,
                                    userModifiedTransform = userModifiedTransform,
                                    animationJob = animationJob,
                                    scale = scale,
                                    translation = translation,
                                    scope = scope,
                                    focalPoint = change.position,
                                    zoomFactor = DESKTOP_WHEEL_ZOOM_BASE.pow(-wheelDeltaY),
                                    animate = false,
                                )
                            }
                        }
                    }.pointerInput(active, layout, minimumScale, allowHorizontalPageSwipe) {
                        // Inactive pages and pages without a layout install no drag or pinch
                        // handling at all.
                        if (!active || layout == null) return@pointerInput
                        val viewerLayout = layout
                        awaitEachGesture {
                            // requireUnconsumed = false lets a touch start a gesture here even if
                            // another handler already consumed the down.
                            val first = awaitFirstDown(requireUnconsumed = false)
                            pointerLocation.value = first.position
                            // Remembered so a touch that only stops a running animation still
                            // settles it afterwards instead of leaving it frozen partway.
                            val stoppedAnimation = animationJob.value != null
                            // Cancelled on the first down, so putting a finger on the screen halts
                            // a fling or settle immediately.
                            animationJob.value?.cancel()
                            animationJob.value = null
                            // Velocity follows the first pointer only, so a second finger does not
                            // disturb it; multi-touch gestures never fling anyway.
                            val velocityTracker = VelocityTracker()
                            velocityTracker.addPosition(first.uptimeMillis, first.position)
                            val touchSlop = viewConfiguration.touchSlop
                            // Zoom and pan accumulate here until the gesture passes touch slop;
                            // before that nothing moves the image.
                            var pastTouchSlop = false
                            var multiTouch = false
                            var totalZoom = 1f
                            var totalPan = Offset.Zero
                            do {
                                val event = awaitPointerEvent()
                                // Once two pointers are pressed together, the gesture stays
                                // multi-touch until it ends.
                                if (event.changes.count { it.pressed } > 1) multiTouch = true
                                event.changes.firstOrNull { it.id == first.id }?.let { change ->
                                    velocityTracker.addPosition(change.uptimeMillis, change.position)
                                }
                                val zoom = event.calculateZoom()
                                val pan = event.calculatePan()
                                if (!pastTouchSlop) {
                                    totalZoom *= zoom
                                    totalPan += pan
                                    // Pinch motion is turned into a distance comparable with the
                                    // slop: e.g. an accumulated zoom of 1.1 with a centroid size
                                    // of 200 px gives 0.1 × 200 = 20 px.
                                    val zoomMotion =
                                        abs(1 - totalZoom) * event.calculateCentroidSize(useCurrent = false)
                                    if (zoomMotion > touchSlop || totalPan.getDistance() > touchSlop) {
                                        pastTouchSlop = true
                                        // Same 0.01 tolerance as fillsDefaultWidth, but taken from
                                        // the live state at the moment the slop is crossed.
                                        val atDefaultWidth =
                                            abs(
                                                displayedScale(
                                                    userModifiedTransform,
                                                    animationJob,
                                                    scale,
                                                    viewerLayout,
                                                ) - viewerLayout.resetScale,
                                            ) < 0.01f
                                        // At the default width a single-finger horizontal drag is left to the pager.
                                        if (
                                            allowHorizontalPageSwipe &&
                                            !multiTouch &&
                                            atDefaultWidth &&
                                            abs(totalPan.x) > abs(totalPan.y)
                                        ) {
                                            // Returning here leaves this gesture's events
                                            // unconsumed and skips settling, so the pager can take
                                            // the swipe; a vertical-dominant drag or a pinch
                                            // carries on below.
                                            return@awaitEachGesture
                                        }
                                    }
                                }
                                // Applies each event's own zoom and pan, including the event that
                                // crossed the slop; the movement accumulated before it is not
                                // replayed.
                                if (pastTouchSlop) {
                                    val centroid = event.calculateCentroid(useCurrent = false)
                                    // Skipped when no pointer was pressed in the previous state,
                                    // which leaves the centroid unspecified, or when the event has
                                    // no zoom or pan.
                                    if (centroid.isSpecified && (zoom != 1f || pan != Offset.Zero)) {
                                        pointerLocation.value = centroid
                                        // Reading through displayedScale matters on a gesture's
                                        // first frame, when userModifiedTransform may still be
                                        // false and the stored values are not what is shown.
                                        val currentScale =
                                            displayedScale(
                                                userModifiedTransform = userModifiedTransform,
                                                animationJob = animationJob,
                                                scale = scale,
                                                layout = viewerLayout,
                                            )
                                        val currentTranslation =
                                            displayedTranslation(
                                                userModifiedTransform = userModifiedTransform,
                                                animationJob = animationJob,
                                                translation = translation,
                                                layout = viewerLayout,
                                            )
                                        // Scale is not coerced while fingers are down, so a pinch
                                        // can go past the allowed range; settleTransform brings it
                                        // back on release.
                                        val nextScale = currentScale * zoom
                                        userModifiedTransform.value = true
                                        scale.floatValue = nextScale
                                        // The pan is added before rescaling around the centroid,
                                        // and the result is clamped for the new scale, so the
                                        // image cannot be dragged outside its translation bounds
                                        // during the gesture.
                                        translation.value =
                                            clampMarkdownImageViewerTranslation(
                                                translation =
                                                    calculateMarkdownImageViewerScaledTranslation(
                                                        translation = currentTranslation + pan,
                                                        previousScale = currentScale,
                                                        nextScale = nextScale,
                                                        origin = centroid,
                                                        focalPoint = centroid,
                                                    ),
                                                layout = viewerLayout,
                                                scale = nextScale,
                                            )
                                        // Only moved changes are consumed, so handlers that check
                                        // consumption, such as the tap detector below, do not
                                        // treat the drag as a tap.
                                        event.changes.forEach { if (it.positionChanged()) it.consume() }
                                    }
                                }
                            } while (event.changes.any { it.pressed })
                            // Gestures that never passed the slop are left to detectTapGestures,
                            // and the transform is not touched, unless their down stopped an
                            // animation partway: that transform is settled as after a drag.
                            if (!pastTouchSlop && !stoppedAnimation) return@awaitEachGesture

                            // A single-finger drag tries to fling; pinches, and drags that
                            // startFling rejects, fall through to settleTransform.
                            val flung =
                                !multiTouch &&
                                    startFling(
                                        minimumScale = minimumScale,
                                        density = density,
                                        scope = scope,
                                        userModifiedTransform = userModifiedTransform,
                                        animationJob = animationJob,
                                        scale = scale,
                                        translation = translation,
                                        decaySpec = decaySpec,
                                        layout = viewerLayout,
                                        tracker = velocityTracker,
                                    )
                            // startFling returns false when the scale is out of range or no
                            // movable axis is fast enough, and the transform then springs into
                            // range instead.
                            if (!flung) {
                                settleTransform(
                                    minimumScale = minimumScale,
                                    userModifiedTransform = userModifiedTransform,
                                    animationJob = animationJob,
                                    scale = scale,
                                    translation = translation,
                                    pointerLocation = pointerLocation,
                                    scope = scope,
                                    layout = viewerLayout,
                                )
                            }
                        }
                    }.pointerInput(active, layout, minimumScale) {
                        // The tap detector is installed only on the active page.
                        if (!active) return@pointerInput
                        // Double tap always animates back to the reset transform with the tween;
                        // resetTransform does nothing when layout is null.
                        detectTapGestures(
                            onDoubleTap = {
                                resetTransform(
                                    layout = layout,
                                    userModifiedTransform = userModifiedTransform,
                                    animationJob = animationJob,
                                    scale = scale,
                                    translation = translation,
                                    scope = scope,
                                    animate = true,
                                )
                            },
                            onTap = {
                                // Without a measured layout there is no image to control, so a tap closes the viewer.
                                if (layout == null) onDismiss() else onToggleControls()
                            },
                        )
                    },
        ) {
            if (layout != null) {
                Layout(
                    modifier = Modifier.fillMaxSize(),
                    content = {
                        content.content(
                            Modifier.graphicsLayer {
                                // With the origin at the top-left corner, translation is where the
                                // image's top-left lands in the viewport and scale grows it from
                                // there, so an image point p shows at translation + p × scale.
                                transformOrigin = TransformOrigin(0f, 0f)
                                // Reading the states inside the graphicsLayer block makes state
                                // changes redraw only the layer, so gestures and animations move
                                // the image without recomposing the content.
                                translationX =
                                    displayedTranslation(
                                        userModifiedTransform = userModifiedTransform,
                                        animationJob = animationJob,
                                        translation = translation,
                                        layout = layout,
                                    ).x
                                translationY =
                                    displayedTranslation(
                                        userModifiedTransform = userModifiedTransform,
                                        animationJob = animationJob,
                                        translation = translation,
                                        layout = layout,
                                    ).y
                                scaleX =
                                    displayedScale(
                                        userModifiedTransform = userModifiedTransform,
                                        animationJob = animationJob,
                                        scale = scale,
                                        layout = layout,
                                    )
                                scaleY =
                                    displayedScale(
                                        userModifiedTransform = userModifiedTransform,
                                        animationJob = animationJob,
                                        scale = scale,
                                        layout = layout,
                                    )
                            },
                        )
                    },
                    measurePolicy =
                        remember(layout) {
                            // The image is measured unconstrained; graphicsLayer scales it into the viewport.
                            MeasurePolicy { measurables, _ ->
                                val placeables = measurables.map { it.measure(Constraints()) }
                                // The layout reports the viewport size whatever the image
                                // measured, and places each child at the origin so the
                                // graphicsLayer translation alone positions it.
                                this.layout(layout.viewportSize.width, layout.viewportSize.height) {
                                    placeables.forEach { it.place(0, 0) }
                                }
                            }
                        },
                )
            } else {
                // Without a layout the content is still composed but fully transparent, so it
                // stays in composition while no transform can be computed.
                content.content(Modifier.fillMaxSize().alpha(0f))
            }
            // Status overlays are drawn above the image in the same Box.
            when (content.loadState) {
                MarkdownImageLoadState.Loading -> {
                    // A null progress is drawn as 0 rather than as an indeterminate spinner.
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        progress = { content.progress ?: 0f },
                        color = Color.White,
                        trackColor = Color.White.copy(alpha = 0.24f),
                    )
                }

                MarkdownImageLoadState.Error -> {
                    // Falls back to the fixed message when the description is null, empty or
                    // blank.
                    Text(
                        text = image.description.orEmpty().ifBlank { "Image failed to load" },
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                    )
                }

                MarkdownImageLoadState.Success -> Unit
            }
        }
    }
}

/**
 * The stored scale is shown only once the user has changed the transform or while an animation
 * runs; otherwise the layout's reset scale is shown. Helpers read this before writing, so flipping
 * userModifiedTransform to true never makes the image jump to stale stored values.
 */
internal fun displayedScale(
    userModifiedTransform: MutableState<Boolean>,
    animationJob: MutableState<Job?>,
    scale: MutableFloatState,
    layout: MarkdownImageViewerLayout,
): Float =
    if (userModifiedTransform.value || animationJob.value != null) {
        scale.floatValue
    } else {
        layout.resetScale
    }

/**
 * Mirrors displayedScale for the translation, with the layout's base origin as the untouched
 * value.
 */
internal fun displayedTranslation(
    userModifiedTransform: MutableState<Boolean>,
    animationJob: MutableState<Job?>,
    translation: MutableState<Offset>,
    layout: MarkdownImageViewerLayout,
): Offset =
    if (userModifiedTransform.value || animationJob.value != null) {
        translation.value
    } else {
        layout.baseOrigin
    }

/**
 * Base of the wheel zoom: each unit of scroll delta multiplies or divides the scale by 1.12.
 */
internal const val DESKTOP_WHEEL_ZOOM_BASE = 1.12f

/**
 * Scale step for one Plus or Minus key press.
 */
internal const val DESKTOP_KEYBOARD_ZOOM_FACTOR = 1.25f

/**
 * Distance the image moves per arrow key press while zoomed.
 */
private val DESKTOP_KEYBOARD_PAN_DISTANCE = 48.dp

/**
 * Interpolates scale and translation linearly from the initial values to the targets using a
 * progress value from 0 to 1, and keeps the coroutine in animationJob. Example: scale 1 to 2 at
 * progress 0.5 gives 1.5, and translation (0, 0) to (100, -40) gives (50, -20).
 */
internal fun animateTransform(
    scope: CoroutineScope,
    scale: MutableFloatState,
    translation: MutableState<Offset>,
    animationJob: MutableState<Job?>,
    targetScale: Float,
    targetTranslation: Offset,
    useTween: Boolean,
    initialScale: Float = scale.floatValue,
    initialTranslation: Offset = translation.value,
) {
    // Cancelling first keeps a single transform animation writing the shared state at a time.
    animationJob.value?.cancel()
    animationJob.value =
        scope.launch {
            // The 220 ms FastOutSlowIn tween serves resets and animated zooms; the no-bounce
            // spring serves settles and non-tween resets.
            val animation: FiniteAnimationSpec<Float> =
                if (useTween) {
                    tween(durationMillis = 220, easing = FastOutSlowInEasing)
                } else {
                    spring(
                        dampingRatio = Spring.DampingRatioNoBouncy,
                        stiffness = Spring.StiffnessMediumLow,
                    )
                }
            // Progress is animated rather than the values themselves, so scale and translation
            // follow one curve and stay in step.
            animate(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = animation,
            ) { progress, _ ->
                scale.floatValue = initialScale + (targetScale - initialScale) * progress
                translation.value =
                    Offset(
                        x =
                            initialTranslation.x +
                                (targetTranslation.x - initialTranslation.x) * progress,
                        y =
                            initialTranslation.y +
                                (targetTranslation.y - initialTranslation.y) * progress,
                    )
            }
            // Reached only if the animation completed, since cancellation ends the coroutine
            // inside animate; exact targets remove float residue, and clearing the job hands the
            // display back to userModifiedTransform. A cancelled job skips these lines, so whoever
            // cancels it must clear or replace animationJob.
            scale.floatValue = targetScale
            translation.value = targetTranslation
            animationJob.value = null
        }
}

/**
 * Brings the transform to rest after a gesture: coerces the scale, rescales the translation around
 * the last pointer location if the scale changed, clamps it, and springs there from the displayed
 * values.
 */
internal fun settleTransform(
    minimumScale: Float,
    userModifiedTransform: MutableState<Boolean>,
    animationJob: MutableState<Job?>,
    scale: MutableFloatState,
    translation: MutableState<Offset>,
    pointerLocation: MutableState<Offset?>,
    scope: CoroutineScope,
    layout: MarkdownImageViewerLayout,
) {
    val initialScale = displayedScale(userModifiedTransform, animationJob, scale, layout)
    val initialTranslation =
        displayedTranslation(userModifiedTransform, animationJob, translation, layout)
    val settledScale = coerceMarkdownImageViewerSettledScale(initialScale, minimumScale)
    // Falls back to the viewport centre only when no pointer location has been recorded for this
    // image.
    val focalPoint =
        pointerLocation.value
            ?: Offset(layout.viewportSize.width / 2f, layout.viewportSize.height / 2f)
    // Rescaled only when coercion moves the scale by more than 0.001; e.g. a pinch released at
    // scale 6 for which coercion returns 5 is rescaled around the last centroid, while a scale
    // already in range keeps its translation and is only clamped.
    val originalTranslation =
        if (abs(settledScale - initialScale) > 0.001f) {
            calculateMarkdownImageViewerScaledTranslation(
                translation = initialTranslation,
                previousScale = initialScale,
                nextScale = settledScale,
                origin = focalPoint,
                focalPoint = focalPoint,
            )
        } else {
            initialTranslation
        }
    // The initial values are passed explicitly because the stored ones may differ from what is
    // shown while userModifiedTransform is false.
    animateTransform(
        scope = scope,
        scale = scale,
        translation = translation,
        animationJob = animationJob,
        targetScale = settledScale,
        targetTranslation =
            clampMarkdownImageViewerTranslation(
                translation = originalTranslation,
                layout = layout,
                scale = settledScale,
            ),
        useTween = false,
        initialScale = initialScale,
        initialTranslation = initialTranslation,
    )
}

/**
 * Zooms by zoomFactor around focalPoint: coerces the target scale, rescales and clamps the
 * translation, then applies it at once or with the tween. It starts from the displayed values, so
 * zooming during an animation continues from the current frame.
 */
internal fun zoomAround(
    layout: MarkdownImageViewerLayout?,
    minimumScale: Float,
    userModifiedTransform: MutableState<Boolean>,
    animationJob: MutableState<Job?>,
    scale: MutableFloatState,
    translation: MutableState<Offset>,
    scope: CoroutineScope,
    focalPoint: Offset,
    zoomFactor: Float,
    animate: Boolean,
) {
    val viewerLayout = layout ?: return
    val initialScale = displayedScale(userModifiedTransform, animationJob, scale, viewerLayout)
    val initialTranslation =
        displayedTranslation(userModifiedTransform, animationJob, translation, viewerLayout)
    val nextScale =
        coerceMarkdownImageViewerSettledScale(
            scale = initialScale * zoomFactor,
            minimumScale = minimumScale,
        )
    // If coercion leaves the scale effectively unchanged, e.g. pressing Plus already at the upper
    // limit, nothing is cancelled or marked modified.
    if (abs(nextScale - initialScale) < 0.0001f) return
    animationJob.value?.cancel()
    animationJob.value = null
    // Set after cancelling so the scale and translation written below become what is displayed.
    userModifiedTransform.value = true
    val nextTranslation =
        clampMarkdownImageViewerTranslation(
            translation =
                calculateMarkdownImageViewerScaledTranslation(
                    translation = initialTranslation,
                    previousScale = initialScale,
                    nextScale = nextScale,
                    origin = focalPoint,
                    focalPoint = focalPoint,
                ),
            layout = viewerLayout,
            scale = nextScale,
        )
    // The wheel and key handlers here pass animate = false, so they apply the zoom in one step.
    if (animate) {
        animateTransform(
            scope = scope,
            scale = scale,
            translation = translation,
            animationJob = animationJob,
            targetScale = nextScale,
            targetTranslation = nextTranslation,
            useTween = true,
            initialScale = initialScale,
            initialTranslation = initialTranslation,
        )
    } else {
        scale.floatValue = nextScale
        translation.value = nextTranslation
    }
}

/**
 * Animates from the displayed transform back to the layout's reset scale and base origin; animate
 * chooses the tween, otherwise the spring is used, so the change is animated either way.
 */
internal fun resetTransform(
    layout: MarkdownImageViewerLayout?,
    userModifiedTransform: MutableState<Boolean>,
    animationJob: MutableState<Job?>,
    scale: MutableFloatState,
    translation: MutableState<Offset>,
    scope: CoroutineScope,
    animate: Boolean,
) {
    val viewerLayout = layout ?: return
    val initialScale = displayedScale(userModifiedTransform, animationJob, scale, viewerLayout)
    val initialTranslation =
        displayedTranslation(userModifiedTransform, animationJob, translation, viewerLayout)
    // Marked modified so that once the animation ends, the display keeps reading the stored values
    // it wrote.
    userModifiedTransform.value = true
    animateTransform(
        scope = scope,
        scale = scale,
        translation = translation,
        animationJob = animationJob,
        targetScale = viewerLayout.resetScale,
        targetTranslation = viewerLayout.baseOrigin,
        useTween = animate,
        initialScale = initialScale,
        initialTranslation = initialTranslation,
    )
}

/**
 * Moves the image by delta at the displayed scale, clamped to its bounds, after stopping any
 * running animation.
 */
internal fun panBy(
    layout: MarkdownImageViewerLayout?,
    userModifiedTransform: MutableState<Boolean>,
    animationJob: MutableState<Job?>,
    scale: MutableFloatState,
    translation: MutableState<Offset>,
    delta: Offset,
) {
    val viewerLayout = layout ?: return
    val currentScale = displayedScale(userModifiedTransform, animationJob, scale, viewerLayout)
    val currentTranslation =
        displayedTranslation(userModifiedTransform, animationJob, translation, viewerLayout)
    animationJob.value?.cancel()
    animationJob.value = null
    userModifiedTransform.value = true
    // Writes the displayed scale back so that setting userModifiedTransform cannot swap in a stale
    // stored scale.
    scale.floatValue = currentScale
    translation.value =
        clampMarkdownImageViewerTranslation(
            translation = currentTranslation + delta,
            layout = viewerLayout,
            scale = currentScale,
        )
}

/**
 * Starts a decaying pan after a single-finger drag and returns true if it did, so the caller skips
 * settling. It flings only at a resting scale, along axes that have room to move and with enough
 * speed.
 */
internal fun startFling(
    minimumScale: Float,
    density: Density,
    scope: CoroutineScope,
    userModifiedTransform: MutableState<Boolean>,
    animationJob: MutableState<Job?>,
    scale: MutableFloatState,
    translation: MutableState<Offset>,
    decaySpec: androidx.compose.animation.core.DecayAnimationSpec<Float>,
    layout: MarkdownImageViewerLayout,
    tracker: VelocityTracker,
): Boolean {
    val currentScale = displayedScale(userModifiedTransform, animationJob, scale, layout)
    // A scale that the coercion helper would change is not at rest; such a drag settles instead.
    val isAtRestingScale =
        abs(currentScale - coerceMarkdownImageViewerSettledScale(currentScale, minimumScale)) <= 0.001f
    if (!isAtRestingScale) return false

    // Bounds are computed once at the starting scale, which the fling never changes.
    val bounds = calculateMarkdownImageViewerTranslationBounds(scale = currentScale, layout = layout)
    // Tracker velocity is in pixels per second, so the 50 dp and 8000 dp limits are converted with
    // the current density; e.g. at density 2 an axis slower than 100 px/s is dropped.
    val velocity = tracker.calculateVelocity()
    val minimumVelocityPx = with(density) { 50.dp.toPx() }
    val maximumVelocityPx = with(density) { 8000.dp.toPx() }
    // An axis whose minimum bound is not below its maximum cannot move, so its velocity is zeroed.
    val rawVelocityX =
        velocity.x.takeIf { abs(it) >= minimumVelocityPx && bounds.minX < bounds.maxX } ?: 0f
    val rawVelocityY =
        velocity.y.takeIf { abs(it) >= minimumVelocityPx && bounds.minY < bounds.maxY } ?: 0f
    // Capped at 8000 dp/s in either direction.
    val velocityX = rawVelocityX.coerceIn(-maximumVelocityPx, maximumVelocityPx)
    val velocityY = rawVelocityY.coerceIn(-maximumVelocityPx, maximumVelocityPx)
    // No usable velocity on either axis means no fling; the caller then settles.
    if (velocityX == 0f && velocityY == 0f) return false

    animationJob.value?.cancel()
    // Shared mutable cells let each axis coroutine write its own coordinate and combine it with
    // the other axis's latest value on every frame.
    val decayX = Ref.FloatRef().apply { element = translation.value.x }
    val decayY = Ref.FloatRef().apply { element = translation.value.y }
    // Storing the job makes the display follow the stored translation while the decay runs.
    animationJob.value =
        scope.launch {
            // Each axis decays on its own and stops once it reaches the translation bounds.
            coroutineScope {
                if (velocityX != 0f) {
                    launch {
                        AnimationState(initialValue = decayX.element, initialVelocity = velocityX)
                            .animateDecay(decaySpec) {
                                // Each frame clamps the decayed value into bounds; when clamping
                                // changes it, the axis has hit an edge and its animation is
                                // cancelled while the other axis keeps running.
                                decayX.element = value.coerceIn(bounds.minX, bounds.maxX)
                                translation.value = Offset(decayX.element, decayY.element)
                                if (decayX.element != value) cancelAnimation()
                            }
                    }
                }
                if (velocityY != 0f) {
                    launch {
                        AnimationState(initialValue = decayY.element, initialVelocity = velocityY)
                            .animateDecay(decaySpec) {
                                decayY.element = value.coerceIn(bounds.minY, bounds.maxY)
                                translation.value = Offset(decayX.element, decayY.element)
                                if (decayY.element != value) cancelAnimation()
                            }
                    }
                }
            }
            // Runs after both axes stop; a final clamp sets the resting translation, and clearing
            // the job returns the display to the modified state.
            translation.value =
                clampMarkdownImageViewerTranslation(
                    translation = translation.value,
                    layout = layout,
                    scale = currentScale,
                )
            animationJob.value = null
        }
    return true
}
