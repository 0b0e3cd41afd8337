/*
 * Renders a laid-out display formula in Compose with horizontal scrolling, in two variants: a
 * plain display that may be soft-wrapped into lines, and a tagged display whose tags stay fixed.
 * Each variant turns the layout result into RenderPlan objects. It puts the scrollable body inside
 * a horizontalScroll Box and draws any pinned or tag plans as unscrolled overlays in the same
 * custom Layout. The MeasurePolicy gives every child a fixed size and places all of them at the
 * origin, so later children paint over the scrolled body.
 */
package org.lorrevex.math.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints
import org.lorrevex.math.core.MathLayoutResult
import org.lorrevex.math.layout.MathComposeFontFace
import org.lorrevex.math.layout.MathFormulaCapabilityResult
import org.lorrevex.math.layout.MathFormulaStrictException
import org.lorrevex.math.layout.MathTextRunProvider
import org.lorrevex.math.layout.breakResponsiveDisplayLines
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Overflow of up to half a pixel is treated as rounding rather than real overflow, so it does not
 * create a scroll range.
 */
private const val PhantomScrollTolerancePx = 0.5f
/**
 * Smaller threshold, used in the tagged display to decide whether the body pokes past a viewport
 * edge when sizing its scroll extent.
 */
private const val DisplayGeometryEpsilonPx = 0.01f

/**
 * Displays a formula that scrolls horizontally and is optionally soft-wrapped into lines. On a
 * line-break failure it shows the fallback, or throws MathFormulaStrictException when no fallback
 * is given.
 */
@Composable
fun ScrollableDisplayLorrevexMath(
    result: MathLayoutResult,
    requestedLineHeightPx: Float?,
    color: Color,
    softWrap: Boolean,
    face: MathComposeFontFace,
    textRunProvider: MathTextRunProvider,
    scrollState: ScrollState,
    horizontalInsetPx: Float,
    displayContentWidthPx: Float?,
    modifier: Modifier,
    onMathLayout: (MathLayoutResult) -> Unit,
    fallback: (@Composable (MathFormulaCapabilityResult.FallbackRequired) -> Unit)?,
) {
    val unbrokenPlan = RenderPlan.unbroken(result, requestedLineHeightPx)
    // Without a given content width, the formula's own unbroken width becomes the container, so it
    // fits exactly.
    val stableDisplayContentWidthPx = displayContentWidthPx ?: unbrokenPlan.width
    // Breaking is recomputed only when the result, width or softWrap changes; null means render
    // unbroken, which is chosen when wrapping is off or there is at most one fragment.
    val lineBreakPlan = remember(result, stableDisplayContentWidthPx, softWrap) {
        if (!softWrap || result.fragments.size <= 1) {
            null
        } else {
            breakResponsiveDisplayLines(result, stableDisplayContentWidthPx)
        }
    }
    val failure = lineBreakFailure(result, lineBreakPlan)
    if (failure != null) {
        // fallback?.invoke yields Unit, so the throw happens only when fallback is null.
        fallback?.invoke(failure) ?: throw MathFormulaStrictException(failure)
        return
    }
    // SideEffect runs after composition is applied, so the callback is never invoked on the
    // failure path that returned above.
    SideEffect {
        onMathLayout(result)
    }
    // The pair holds the scrolled plan and an optional pinned plan; unbroken rendering is centred
    // in the container and has no pinned part.
    val renderPlans = lineBreakPlan?.let {
        RenderPlan.brokenWithPinnedClauses(
            result = result,
            broken = it,
            minimumLineHeightPx = requestedLineHeightPx,
            containerWidthPx = stableDisplayContentWidthPx,
        )
    } ?: (unbrokenPlan.centeredIn(stableDisplayContentWidthPx) to null)
    val designFixedPlan = renderPlans.first.insetHorizontally(horizontalInsetPx)
    val designPinnedPlan = renderPlans.second?.insetHorizontally(horizontalInsetPx)
    val desiredViewportWidthPx = stableDisplayContentWidthPx + 2f * horizontalInsetPx
    // Scrolling is real when a broken line could not fit, or, without breaking, when the unbroken
    // width exceeds the container by more than the tolerance.
    val breakRequiredByMeasuredWidth = lineBreakPlan?.lines?.any { it.unbreakableOverflow } ?: (unbrokenPlan.width > stableDisplayContentWidthPx + PhantomScrollTolerancePx)
    // Otherwise the plan is clamped to the viewport: with content 300 and inset 8 the viewport is
    // 316, so a plan width of 316.4 becomes 316 and the scroll Box gets no range.
    val fixedPlan = if (breakRequiredByMeasuredWidth) {
        designFixedPlan
    } else {
        designFixedPlan.copy(
            width = min(designFixedPlan.width, floor(desiredViewportWidthPx)),
        )
    }
    // The policy is rebuilt only when these keys compare unequal; it reads the design plans, not
    // the clamped fixedPlan.
    val measurePolicy = remember(desiredViewportWidthPx, designFixedPlan, designPinnedPlan) {
        MeasurePolicy { measurables, constraints ->
            val width = (if (constraints.hasBoundedWidth) constraints.maxWidth else ceil(desiredViewportWidthPx).toInt())
                .coerceIn(constraints.minWidth, constraints.maxWidth)
            // Height covers the taller of the scrolled and pinned layers, so neither is cut short
            // by the fixed child size.
            val height = ceil(
                max(designFixedPlan.height, designPinnedPlan?.height ?: 0f),
            ).toInt().coerceIn(constraints.minHeight, constraints.maxHeight)
            // Every child gets the same fixed size at the origin, so the pinned overlay lines up
            // with the viewport rather than with the scrolled content.
            val placeables = measurables.map { it.measure(Constraints.fixed(width, height)) }
            // The baseline is truncated to whole pixels.
            layout(width, height, mapOf(FirstBaseline to designFixedPlan.firstBaseline.toInt())) {
                placeables.forEach { it.place(0, 0) }
            }
        }
    }
    Layout(
        modifier = modifier,
        content = {
            Box(modifier = Modifier.horizontalScroll(scrollState)) {
                // Only this layer sits inside the scroll Box; the pinned plan is the next child
                // and is drawn over it.
                FixedLorrevexMathPlan(
                    plan = fixedPlan,
                    modifier = Modifier,
                    color = color,
                    face = face,
                    textRunProvider = textRunProvider,
                )
            }
            designPinnedPlan?.let { pinnedPlan ->
                // Overlay layer: not scrolled.
                FixedLorrevexMathPlan(
                    plan = pinnedPlan,
                    modifier = Modifier,
                    color = color,
                    face = face,
                    textRunProvider = textRunProvider,
                )
            }
        },
        measurePolicy = measurePolicy,
    )
}

/**
 * Displays a tagged formula from result.taggedDisplayReplay, which must be non-null or
 * checkNotNull throws IllegalStateException. The body scrolls while tags and pinned clauses stay
 * put.
 */
@Composable
fun TaggedDisplayLorrevexMath(
    result: MathLayoutResult,
    requestedLineHeightPx: Float?,
    color: Color,
    tagColor: Color,
    face: MathComposeFontFace,
    textRunProvider: MathTextRunProvider,
    scrollState: ScrollState,
    horizontalInsetPx: Float,
    modifier: Modifier,
) {
    val replay = checkNotNull(result.taggedDisplayReplay)

    val unbrokenPlan = RenderPlan.unbroken(result, requestedLineHeightPx)
    // Body extents in viewport coordinates: the body's origin plus its visual bounds.
    val bodyLogicalLeft = replay.bodyLogicalX + replay.body.visualLeft
    val bodyLogicalRight = replay.bodyLogicalX + replay.body.visualRight
    // Negative when the body reaches left of the viewport; subtracting it from x below shifts the
    // body right so the overhang becomes scrollable. For example, bodyLogicalX 10 and visualLeft
    // -25 give a left of -15, a padding of -15 and an x of 25.
    val leadingScrollPaddingPx = when {
        bodyLogicalLeft < -DisplayGeometryEpsilonPx -> bodyLogicalLeft
        else -> 0f
    }
    // The extent runs to the body's right edge if that passes the viewport, otherwise to the
    // viewport edge. With viewport 300, right 280 and the padding above, the extent is 300 and the
    // width is 315.
    val trailingScrollExtentPx = if (bodyLogicalRight > replay.viewportWidthPx + DisplayGeometryEpsilonPx) {
        bodyLogicalRight
    } else {
        replay.viewportWidthPx
    }
    val baseScrollableBodyPlan = RenderPlan(
        boxes = listOf(
            PositionedBox(
                box = replay.body,
                x = replay.bodyLogicalX - leadingScrollPaddingPx,
                y = unbrokenPlan.firstBaseline,
            ),
        ),
        width = trailingScrollExtentPx - leadingScrollPaddingPx,
        height = unbrokenPlan.height,
        firstBaseline = unbrokenPlan.firstBaseline,
    ).insetHorizontally(horizontalInsetPx)
    val allSourceTags = replay.tags
    // Tags span the viewport plus both insets and add the inset themselves, since they are not
    // passed through insetHorizontally.
    val tagWidth = 2f * horizontalInsetPx + replay.viewportWidthPx
    val tagOverlayPlan = RenderPlan(
        boxes = buildList(allSourceTags.size) {
            allSourceTags.forEach { tag ->
                add(
                    PositionedBox(
                        box = tag.box,
                        x = horizontalInsetPx + tag.logicalX,
                        y = unbrokenPlan.firstBaseline + tag.baselineY,
                    ),
                )
            }
        },
        width = tagWidth,
        height = unbrokenPlan.height,
        firstBaseline = unbrokenPlan.firstBaseline,
    )
    // Null when there are no pinned clauses, so no extra overlay child is composed.
    val pinnedClausePlan = replay.pinnedClauses.takeIf { it.isNotEmpty() }?.let { clauses ->
        RenderPlan(
            boxes = buildList(clauses.size) {
                clauses.forEach { clause ->
                    add(
                        PositionedBox(
                            box = clause.box,
                            x = horizontalInsetPx + clause.logicalX,
                            y = unbrokenPlan.firstBaseline + clause.baselineY,
                        ),
                    )
                }
            },
            width = tagWidth,
            height = unbrokenPlan.height,
            firstBaseline = unbrokenPlan.firstBaseline,
        )
    }
    // Keep the measured body width only when the body overflows the viewport; otherwise clamp it to the viewport.
    val retainMeasuredScrollWidth = bodyLogicalLeft < -PhantomScrollTolerancePx ||
        bodyLogicalRight > replay.viewportWidthPx + PhantomScrollTolerancePx
    // This uses the half-pixel tolerance, looser than the epsilon above, so a tiny overhang still
    // widens the plan but is clamped back here.
    val scrollableBodyPlan = if (retainMeasuredScrollWidth) {
        baseScrollableBodyPlan
    } else {
        val viewportWidthPx = replay.viewportWidthPx + 2f * horizontalInsetPx
        baseScrollableBodyPlan.copy(width = min(baseScrollableBodyPlan.width, floor(viewportWidthPx)))
    }
    // Tags fall back to the body colour when no tag colour is given.
    val tagRenderColor = if (tagColor == Color.Unspecified) color else tagColor
    val tagMeasurePolicy = remember(tagWidth, unbrokenPlan) {
        MeasurePolicy { measurables, constraints ->
            val body = measurables[0]
            val tagColumns = measurables.drop(1)
            val width = ceil(tagWidth).toInt()
                .coerceIn(constraints.minWidth, constraints.maxWidth)
            val height = ceil(unbrokenPlan.height).toInt()
                .coerceIn(constraints.minHeight, constraints.maxHeight)
            // Equals width unless minWidth forces the layout wider than tagWidth, in which case
            // the body keeps the tag width.
            val bodyWidth = ceil(tagWidth).toInt().coerceIn(0, width)
            val bodyPlaceable = body.measure(Constraints.fixed(bodyWidth, height))
            val tagColumnPlaceables = tagColumns.map {
                it.measure(Constraints.fixed(width, height))
            }
            layout(width, height, mapOf(FirstBaseline to unbrokenPlan.firstBaseline.toInt())) {
                // The scrolled body is placed first; the fixed overlays are placed over it.
                bodyPlaceable.place(0, 0)
                tagColumnPlaceables.forEach { it.place(0, 0) }
            }
        }
    }

    Layout(
        modifier = modifier,
        content = {
            // Only the body scrolls; tags and pinned clauses stay fixed.
            Box(modifier = Modifier.horizontalScroll(scrollState)) {
                FixedLorrevexMathPlan(
                    plan = scrollableBodyPlan,
                    modifier = Modifier,
                    color = color,
                    face = face,
                    textRunProvider = textRunProvider,
                )
            }
            // Fixed tag column paints atop the scroll layer.
            FixedLorrevexMathPlan(
                plan = tagOverlayPlan,
                modifier = Modifier,
                color = tagRenderColor,
                face = face,
                textRunProvider = textRunProvider,
            )
            // Overlay layer: not scrolled.
            pinnedClausePlan?.let { pinnedPlan ->
                FixedLorrevexMathPlan(
                    plan = pinnedPlan,
                    modifier = Modifier,
                    color = color,
                    face = face,
                    textRunProvider = textRunProvider,
                )
            }
        },
        measurePolicy = tagMeasurePolicy,
    )
}
