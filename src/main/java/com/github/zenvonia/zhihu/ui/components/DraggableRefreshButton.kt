/*
 * Shows a floating action button that the user can drag around the parent and that remembers where
 * it was left. Its position is kept as two pixel offsets in SettingsStore under the keys
 * preferenceName-x and preferenceName-y. Every recomposition and every drag step clamps the
 * offsets to the parent's width and to a vertical band. Releasing or cancelling a drag snaps the
 * button to the nearer side and saves the position. Its opacity is read once from the store and
 * also decides whether the button casts a shadow.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.platform.SettingsStore
import kotlin.math.roundToInt
import org.koin.compose.koinInject

@Composable
fun DraggableRefreshButton(
    modifier: Modifier = Modifier,
    preferenceName: String = "fabRefresh",
    bottomAvoidance: Dp = 0.dp,
    initiallyOnLeft: Boolean = false,
    onClick: () -> Unit,
    content: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
    },
) {
    val density = LocalDensity.current
    val windowSize = LocalWindowInfo.current.containerSize
    val store = koinInject<SettingsStore>()

    var offsetX by remember(preferenceName, initiallyOnLeft) {
        // The sentinel defaults are clamped by adjustPosition. 0f rises to the left edge at
        // padding, and Float.MAX_VALUE drops to the right edge. At density 3 with a width of
        // 1080px, the right edge is 1080 - 168 - 48 = 864px.
        mutableFloatStateOf(store.getFloat("$preferenceName-x", if (initiallyOnLeft) 0f else Float.MAX_VALUE))
    }
    var offsetY by remember { mutableFloatStateOf(store.getFloat("$preferenceName-y", Float.MAX_VALUE)) }
    var isPressed by remember { mutableStateOf(false) }
    // Starts from the window width until onPlaced reports the real parent width.
    var parentWidth by remember { mutableIntStateOf(windowSize.width) }

    // Keep the FAB up to 250dp above the bottom, but ensure at least bottomAvoidance is clear.
    val maxStoredOffsetY = (windowSize.height - with(density) { 250.dp.toPx() }).coerceAtLeast(0f)
    val maxOffsetY = (maxStoredOffsetY - with(density) { bottomAvoidance.toPx() }).coerceAtLeast(0f)
    val padding = with(density) { 16.dp.toPx() }
    fun adjustPosition() {
        offsetX = offsetX.coerceIn(
            padding,
            (parentWidth - with(density) { 56.dp.toPx() } - padding).coerceAtLeast(padding),
        )
        offsetY = offsetY.coerceIn(0f, maxStoredOffsetY)
    }
    // Runs before the offsets are read so that defaults and stale saved values are always within
    // the current bounds.
    adjustPosition()

    fun endDrag() {
        isPressed = false
        adjustPosition()
        // Snap to nearest side
        val parentWidthPx = parentWidth.toFloat()
        // The choice is made on the clamped X against half the parent width. With a width of 1080,
        // an X of 400 snaps to 48 and an X of 700 snaps to 864.
        offsetX = if (offsetX < parentWidthPx / 2) {
            padding
        } else {
            parentWidthPx - with(density) { 56.dp.toPx() } - padding
        }
        store.putFloat("$preferenceName-x", offsetX)
        store.putFloat("$preferenceName-y", offsetY)
    }

    val boundedOffsetY = offsetY.coerceAtMost(maxOffsetY)
    val animatedOffsetX by animateFloatAsState(
        targetValue = offsetX,
        animationSpec = tween(if (isPressed) 1 else 300),
        label = "offsetX",
    )
    val animatedOffsetY by animateFloatAsState(
        targetValue = boundedOffsetY,
        animationSpec = tween(if (isPressed) 1 else 300),
        label = "offsetY",
    )

    // While dragging, the raw offsets are shown so the button does not lag behind the finger.
    val displayOffsetX = if (isPressed) offsetX else animatedOffsetX
    val displayOffsetY = if (isPressed) boundedOffsetY else animatedOffsetY

    val haptic = LocalHapticFeedback.current

    // 从 SettingsStore 读取透明度设置（范围 10~100，对应 0.1~1.0）
    val opacity = remember(store) {
        (store.getInt(PREF_FAB_OPACITY, DEFAULT_FAB_OPACITY).coerceIn(10, 100) / 100f)
    }

    val containerColor = FloatingActionButtonDefaults.containerColor.copy(alpha = opacity)
    val contentColor = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = opacity)
    // A translucent button gets zero elevation so no shadow shows through it. For example, a
    // stored value of 50 gives an opacity of 0.5.
    val elevation = if (opacity < 1f) {
        FloatingActionButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp)
    } else {
        FloatingActionButtonDefaults.elevation()
    }

    FloatingActionButton(
        onClick = onClick,
        modifier = modifier
            .onPlaced {
                // If there are no parent coordinates, the previous width is kept.
                it.parentLayoutCoordinates?.let { parent ->
                    parentWidth = parent.size.width
                }
            }.offset {
                IntOffset(displayOffsetX.roundToInt(), displayOffsetY.roundToInt())
            }.pointerInput(Unit) {
                detectDragGestures(
                    onDragStart = {
                        // Start from the visual position.
                        offsetX = animatedOffsetX
                        offsetY = animatedOffsetY
                        isPressed = true
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        if (isPressed) {
                            offsetX += dragAmount.x
                            offsetY += dragAmount.y
                            // Clamping after every step keeps the button from leaving the bounds
                            // during a drag.
                            adjustPosition()
                        }
                    },
                    onDragEnd = { endDrag() },
                    // A drag another gesture takes over ends as a released one does.
                    onDragCancel = { endDrag() },
                )
            },
        shape = CircleShape,
        containerColor = containerColor,
        contentColor = contentColor,
        elevation = elevation,
        content = content,
    )
}
