/*
 * Wraps answer content so that dragging past its top or bottom edge pulls the content down or up
 * with damping, reveals a preview card of the neighbouring answer underneath, and on release
 * either navigates to that answer or springs back to zero. Drags arrive through a
 * NestedScrollConnection when the content scrolls, or through a raw pointer loop when it cannot
 * scroll. Both paths add to the same rawDragAccumulator, which dampedOverscrollOffset maps into
 * the Animatable overscrollOffset. That one value drives the content offset, which card shows and
 * how opaque it is, the haptic tick at the trigger threshold, and the onOverscrollOffsetChange
 * callback.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.tanh

/** 基础回弹阻尼因子（值越大阻力越大）。 */
internal const val DAMPING_FACTOR = 1.2f

/** 覆盖层最大可显示高度（dp） */
private const val MAX_OVERSCROLL_DP = 200f

/** 切换回答所需的触发阈值（dp，实际值受灵敏度影响） */
private const val TRIGGER_THRESHOLD_DP = 80f

/** 切换回答灵敏度默认值（1.0） */
internal const val DEFAULT_ANSWER_SWITCH_SENSITIVITY = 1f

/**
 * 上下拉切换相邻回答，并显示对应方向的预览卡片。
 */
@Composable
fun AnswerVerticalOverscroll(
    previousAnswer: AnswerPreview?,
    nextAnswer: AnswerPreview?,
    onNavigatePrevious: () -> Unit,
    onNavigateNext: () -> Unit,
    isAtTop: () -> Boolean,
    isAtBottom: () -> Boolean,
    scrollState: ScrollState,
    /** 切换回答灵敏度：值越大触发越灵敏 */
    answerSwitchSensitivity: Float = DEFAULT_ANSWER_SWITCH_SENSITIVITY,
    isContentNonScrollable: Boolean = scrollState.maxValue == 0,
    onOverscrollOffsetChange: (Float) -> Unit = {},
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // 200dp in pixels; it is both the limit the damped offset approaches and part of the damping
    // divisor in dampedOverscrollOffset.
    val maxOverscrollPx = with(density) { MAX_OVERSCROLL_DP.dp.toPx() }
    // 切换回答灵敏度：灵敏度越高，触发阈值越低（越容易拉到切换点）
    val triggerThresholdPx = with(density) {
        (TRIGGER_THRESHOLD_DP / normalizedAnswerSwitchSensitivity(answerSwitchSensitivity)).dp.toPx()
    }

    // overscroll 位移：正值 = 下拉（向上切换），负值 = 上拉（向下切换）
    val overscrollOffset = remember { Animatable(0f) }
    // 回弹到 0 使用的动效，快慢由当前 MotionScheme 决定。
    val settleMotion = rememberUpdatedState(MaterialTheme.motionScheme.fastSpatialSpec<Float>())
    // Makes the long-press haptic fire once when the damped offset reaches the threshold. It is
    // cleared when the offset falls back below the threshold and on release, so crossing the
    // threshold again fires again.
    var hasTriggeredHaptic by remember { mutableStateOf(false) }
    // Undamped sum of the drag deltas in the current gesture. The shown offset is always
    // recomputed from this sum and never by adding deltas to the damped value, so damping does not
    // compound. It is reset on release and when a reverse drag crosses zero.
    var rawDragAccumulator by remember { mutableFloatStateOf(0f) }
    val currentOnOverscrollOffsetChange by rememberUpdatedState(onOverscrollOffsetChange)

    // 向外部同步当前 overscroll 偏移
    LaunchedEffect(overscrollOffset) {
        // snapshotFlow emits whenever the animated value changes, including during the settle
        // animation. The collector is keyed on the remembered Animatable, so it lives as long as
        // this composable and always calls the latest callback.
        snapshotFlow { overscrollOffset.value }.collect { offset ->
            currentOnOverscrollOffsetChange(offset)
        }
    }

    // The connection and the pointer loop below are created once, so they read these State holders
    // to see the current neighbours, callbacks and threshold instead of the values captured at the
    // first composition.
    val currentCanGoPrevious = rememberUpdatedState(previousAnswer != null)
    val currentCanGoNext = rememberUpdatedState(nextAnswer != null)
    val currentOnNavigatePrevious = rememberUpdatedState(onNavigatePrevious)
    val currentOnNavigateNext = rememberUpdatedState(onNavigateNext)
    val currentTriggerThresholdPx = rememberUpdatedState(triggerThresholdPx)

    // Remembered without keys, so this one object handles every nested scroll event for the
    // lifetime of the composable.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * Runs before the inner scroller sees the delta, and is used only to unwind an
             * existing overscroll when the finger moves back toward zero.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Fling and other programmatic deltas pass straight through; only finger drags
                // move the overscroll.
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                // 仅当已有 overscroll 偏移（且未在动画中）、用户反向拖动回弹时吞掉事件，
                // 否则让内层 scrollable（如 verticalScroll）自行处理正常滚动。
                if (overscrollOffset.value == 0f) return Offset.Zero
                if (overscrollOffset.isRunning) return Offset.Zero

                val delta = available.y
                val current = overscrollOffset.value
                // For example, an offset of +50 (pulled down) with a delta of -10 (finger moving
                // up) is a reversal; a delta of +10 is not, and is left to onPostScroll.
                val isReversing = (current > 0f && delta < 0f) || (current < 0f && delta > 0f)
                if (!isReversing) return Offset.Zero

                val newAccumulator = rawDragAccumulator + delta
                // A reverse drag that would cross zero is clamped to exactly 0 instead of flipping
                // to the other side. This keeps one gesture from pulling the previous and next
                // previews in a single pass. The side is the shown offset's, which still holds
                // until the launched snap to 0 applies.
                if ((current > 0f && newAccumulator <= 0f) ||
                    (current < 0f && newAccumulator >= 0f)
                ) {
                    // Worked case: accumulator 30 and delta -40 give -10, which crosses zero, so
                    // everything resets to 0 instead of becoming a -10 pull toward the next
                    // answer.
                    rawDragAccumulator = 0f
                    scope.launch { overscrollOffset.snapTo(0f) }
                    hasTriggeredHaptic = false
                    // The whole delta is reported as consumed, so the inner content does not also
                    // scroll by the leftover in this frame.
                    return Offset(0f, delta)
                }
                rawDragAccumulator = newAccumulator
                // The new offset is derived from the updated raw sum, so unwinding follows the
                // same curve as pulling out.
                val dampedOffset = dampedOverscrollOffset(
                    rawDragAccumulator,
                    maxOverscrollPx,
                    DAMPING_FACTOR,
                )
                // snapTo suspends, so it is launched; the Animatable value changes slightly later,
                // which is why the checks above read the shown offset.
                scope.launch {
                    overscrollOffset.snapTo(dampedOffset)
                }
                // A reverse drag only moves the offset toward zero, so here the haptic flag can
                // only be cleared, never set.
                if (hasTriggeredHaptic &&
                    abs(dampedOffset) < currentTriggerThresholdPx.value
                ) {
                    hasTriggeredHaptic = false
                }
                // Consuming the full delta keeps the inner content still while the overscroll
                // unwinds.
                return Offset(0f, delta)
            }

            /**
             * Receives what the inner scroller could not use, i.e. drag beyond its top or bottom
             * edge.
             */
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                val delta = available.y
                if (delta == 0f) return Offset.Zero

                val atTop = isAtTop()
                val atBottom = isAtBottom()
                // A positive delta (finger moving down) at the top only counts as overscroll when
                // a previous answer exists; the next line mirrors this for the bottom.
                val canOverscrollUp = delta > 0f && atTop && currentCanGoPrevious.value
                val canOverscrollDown = delta < 0f && atBottom && currentCanGoNext.value

                // Besides a fresh edge pull, a drag keeps growing an offset already on its own
                // side even if the edge checks now fail; for example, offset +20 with delta +5
                // still accumulates.
                if (!canOverscrollUp && !canOverscrollDown &&
                    !(overscrollOffset.value > 0f && delta > 0f) &&
                    !(overscrollOffset.value < 0f && delta < 0f)
                ) {
                    return Offset.Zero
                }

                rawDragAccumulator += delta
                val dampedOffset = dampedOverscrollOffset(
                    rawDragAccumulator,
                    maxOverscrollPx,
                    DAMPING_FACTOR,
                )

                scope.launch {
                    overscrollOffset.snapTo(dampedOffset)
                }

                // Fires only on the first frame the damped offset reaches the threshold; this path
                // never clears the flag, because it only grows the offset.
                if (!hasTriggeredHaptic &&
                    abs(dampedOffset) >= currentTriggerThresholdPx.value
                ) {
                    hasTriggeredHaptic = true
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                return Offset(0f, delta)
            }

            /**
             * Called when the finger lifts. With an offset present it decides between switching
             * answers and settling, and it claims the fling.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                // 如果没有 overscroll 偏移，不处理，让内层自行处理 fling
                if (overscrollOffset.value == 0f) return Velocity.Zero

                val absOffset = abs(overscrollOffset.value)
                // Switching needs both enough pull and a neighbour on the side of the pull; a pull
                // past the threshold with no neighbour on that side only settles.
                val willSwitch =
                    absOffset >= currentTriggerThresholdPx.value &&
                    (
                        (overscrollOffset.value > 0f && currentCanGoPrevious.value) ||
                        (overscrollOffset.value < 0f && currentCanGoNext.value)
                    )

                // 超过阈值时切换回答，否则回弹到 0
                if (willSwitch) {
                    if (overscrollOffset.value > 0f && currentCanGoPrevious.value) {
                        currentOnNavigatePrevious.value()
                    } else if (overscrollOffset.value < 0f && currentCanGoNext.value) {
                        currentOnNavigateNext.value()
                    }
                }
                // Cleared in both outcomes so the next gesture starts from a zero raw sum with the
                // haptic armed.
                rawDragAccumulator = 0f
                hasTriggeredHaptic = false
                // On a switch no settle animation is started here. Otherwise animateTo suspends
                // until the offset reaches 0, and while it runs isRunning makes onPreScroll ignore
                // new drags.
                if (!willSwitch) {
                    overscrollOffset.animateTo(
                        targetValue = 0f,
                        animationSpec = settleMotion.value,
                    )
                }
                // Returning all of the velocity keeps the inner content from flinging after a
                // release that had an overscroll.
                return available
            }

            override suspend fun onPostFling(
                consumed: Velocity,
                available: Velocity,
            ): Velocity {
                // Leftover fling velocity is never turned into overscroll; only finger drags move
                // the offset.
                return Velocity.Zero
            }
        }
    }

    // The nested scroll modifier sits on the outer box, so it sees the scroll events of scrollable
    // descendants inside content.
    val overscrollModifier = Modifier
        // 预览与偏移后的内容均裁剪在边界内
        .fillMaxSize()
        .clipToBounds()
        .nestedScroll(nestedScrollConnection)

    // 内容不可滚动时不会产生嵌套滚动事件，需直接处理 pointer event
    val nonScrollablePointerModifier = if (isContentNonScrollable) {
        // Keyed on Unit, so this loop never restarts; it relies on the State holders above for
        // fresh values.
        Modifier.pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent()
                    // Only the first pointer is tracked; other fingers are ignored.
                    val change = event.changes.firstOrNull() ?: continue
                    if (change.pressed) {
                        val delta = change.positionChange().y
                        if (delta == 0f) continue
                        // Unlike onPostScroll there is no edge check, since content that cannot
                        // scroll is always at both edges. Any drag toward an existing neighbour,
                        // or any drag while an offset is showing, counts.
                        val canOverscroll = (delta > 0f && currentCanGoPrevious.value) ||
                            (delta < 0f && currentCanGoNext.value) ||
                            overscrollOffset.value != 0f
                        if (!canOverscroll) continue

                        rawDragAccumulator += delta
                        val dampedOffset = dampedOverscrollOffset(
                            rawDragAccumulator,
                            maxOverscrollPx,
                            DAMPING_FACTOR,
                        )
                        scope.launch {
                            overscrollOffset.snapTo(dampedOffset)
                        }
                        if (!hasTriggeredHaptic &&
                            abs(dampedOffset) >= currentTriggerThresholdPx.value
                        ) {
                            hasTriggeredHaptic = true
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        } else if (hasTriggeredHaptic &&
                            abs(dampedOffset) < currentTriggerThresholdPx.value
                        ) {
                            hasTriggeredHaptic = false
                        }
                        // The move is consumed so other pointer handlers do not act on it.
                        change.consume()
                    } else if (rawDragAccumulator != 0f || overscrollOffset.value != 0f) {
                        // 松手：超过阈值时切换回答，否则回弹到 0
                        val current = overscrollOffset.value
                        // Mirrors onPreFling: with a threshold of 80px, an offset of -95 and a
                        // next answer, onNavigateNext runs; an offset of -60 animates back.
                        val switched = abs(current) >= currentTriggerThresholdPx.value &&
                            when {
                                current > 0f && currentCanGoPrevious.value -> {
                                    currentOnNavigatePrevious.value()
                                    true
                                }
                                current < 0f && currentCanGoNext.value -> {
                                    currentOnNavigateNext.value()
                                    true
                                }
                                else -> false
                            }
                        rawDragAccumulator = 0f
                        hasTriggeredHaptic = false
                        if (!switched) {
                            // Launched instead of awaited so the loop keeps reading pointer events
                            // while the offset settles.
                            scope.launch {
                                overscrollOffset.animateTo(
                                    targetValue = 0f,
                                    animationSpec = settleMotion.value,
                                )
                            }
                        }
                    }
                }
            }
        }
    } else {
        Modifier
    }

    Box(
        modifier = overscrollModifier.then(nonScrollablePointerModifier),
    ) {
        // 预览卡片绘制在 content 之下，随 content 偏移露出
        if (overscrollOffset.value > 0f && previousAnswer != null) {
            // Drawn before the content box, so it sits underneath and shows only where the content
            // has moved away.
            AnswerPreviewCard(
                authorName = previousAnswer.authorName,
                excerpt = previousAnswer.title,
                avatarUrl = previousAnswer.authorAvatarUrl,
                label = "${previousAnswer.sourceLabel}的上一个回答",
                icon = AppIcons.ArrowUpward,
                isTriggered = overscrollOffset.value >= triggerThresholdPx,
                progress = (overscrollOffset.value / triggerThresholdPx).coerceIn(0f, 1.5f),
                reverseLayout = false,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .padding(
                        top = WindowInsets.systemBars.asPaddingValues().calculateTopPadding(),
                    ),
            )
        }
        // Mirror of the previous card, using the absolute offset, aligned to the bottom above the
        // system bar inset, with reverseLayout so the arrow row sits nearest the bottom edge.
        if (overscrollOffset.value < 0f && nextAnswer != null) {
            AnswerPreviewCard(
                authorName = nextAnswer.authorName,
                excerpt = nextAnswer.title,
                avatarUrl = nextAnswer.authorAvatarUrl,
                label = "${nextAnswer.sourceLabel}的下一个回答",
                icon = AppIcons.ArrowDownward,
                isTriggered = abs(overscrollOffset.value) >= triggerThresholdPx,
                progress = (abs(overscrollOffset.value) / triggerThresholdPx)
                    .coerceIn(0f, 1.5f),
                reverseLayout = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(
                        bottom = 8.dp + WindowInsets.systemBars.asPaddingValues().calculateBottomPadding(),
                    ),
            )
        }

        // The offset lambda reads the value during placement. A positive value moves content down
        // to reveal the top card, and a negative value moves it up to reveal the bottom card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset {
                    IntOffset(0, overscrollOffset.value.roundToInt())
                },
        ) {
            content()
        }
    }
}

/**
 * Renders one neighbour preview. Once isTriggered is true it switches to primary container colours
 * and replaces the label with the release prompt, and its content fades in with progress.
 */
@Composable
private fun AnswerPreviewCard(
    authorName: String,
    excerpt: String,
    avatarUrl: String,
    label: String,
    icon: AppIcon,
    isTriggered: Boolean,
    progress: Float,
    reverseLayout: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val containerColor = if (isTriggered) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    val contentColor = if (isTriggered) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }

    // Alpha comes after background, so the container colour stays opaque and only the inner icon,
    // text and avatar fade. For example, progress 0.5 gives half-opaque content, and values above
    // 1 stay fully opaque.
    Box(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(containerColor)
            .alpha(progress.coerceIn(0f, 1f)) // 跟手度
            .padding(12.dp),
    ) {
        val iconRow: @Composable () -> Unit = {
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    tint = contentColor,
                    modifier = Modifier.size(16.dp),
                )
                androidx.compose.foundation.layout.Spacer(Modifier.width(6.dp))
                // Once triggered, the visible text becomes the release prompt, but the icon's
                // content description stays the label.
                Text(
                    text = if (isTriggered) "松手切换" else label,
                    style = MaterialTheme.typography.labelSmall,
                    color = contentColor,
                    fontWeight = if (isTriggered) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }

        val textRow: @Composable () -> Unit = {
            androidx.compose.foundation.layout.Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With an empty URL, both the avatar and its spacer are skipped; the text column
                // then starts at the card's padding and fills the remaining width through its
                // weight.
                if (avatarUrl.isNotEmpty()) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = "头像",
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape),
                    )
                    androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
                }
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier.weight(1f),
                ) {
                    // Empty author names and excerpts are omitted, so the column can be empty if
                    // both are blank.
                    if (authorName.isNotEmpty()) {
                        Text(
                            text = authorName,
                            style = MaterialTheme.typography.bodyMedium,
                            color = contentColor,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    if (excerpt.isNotEmpty()) {
                        Text(
                            text = excerpt,
                            style = MaterialTheme.typography.bodySmall,
                            color = contentColor.copy(alpha = 0.7f),
                            lineHeight = 16.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        androidx.compose.foundation.layout.Column {
            // reverseLayout flips the order so the icon row is nearest the edge the card is
            // aligned to.
            if (reverseLayout) {
                textRow()
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(8.dp))
                iconRow()
            } else {
                iconRow()
                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(8.dp))
                textRow()
            }
        }
    }
}

/**
 * 基础回弹阻力函数：用 tanh 将原始拖动距离平滑映射到 (-maxOverscrollPx, maxOverscrollPx)，
 * dampingFactor 越大，同样的拖动距离得到的偏移越小。
 */
internal fun dampedOverscrollOffset(
    rawDelta: Float,
    maxOverscrollPx: Float,
    dampingFactor: Float,
): Float {
    // Worked numbers with maxOverscrollPx 200 and dampingFactor 1.2: raw 120 gives progress 0.5
    // and tanh 0.462, so about 92.4px. Raw 240 gives progress 1 and about 152.3px. The result
    // never reaches 200.
    val progress = abs(rawDelta) / (maxOverscrollPx * dampingFactor)
    // Zero takes the positive direction, which does not matter because tanh(0) is 0; negative raw
    // values give the mirrored negative offset.
    val direction = if (rawDelta >= 0f) 1f else -1f
    return direction * maxOverscrollPx * tanh(progress)
}
