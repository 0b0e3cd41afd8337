/*
 * Shows a modal bottom sheet that draws its own scrim and handles predictive back itself, either
 * inside a dialog window picked by platform name or inline in the caller's layout.
 * MyModalBottomSheet picks the shape from a stored preference, pushes theme motion specs into the
 * SheetState, builds the dismiss lambdas and hands everything to SheetContent. SheetContent feeds
 * back-gesture progress into an Animatable that BottomSheetImpl reads, and stacks
 * MyBottomSheetScrim under the sheet in a full-size Box. The SheetState, one coroutine scope and
 * that Animatable are shared by all three functions. The file-level suppression is what allows
 * calls to non-public Material3 members such as BottomSheetImpl, PredictiveBack and Strings.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.zenvonia.zhihu.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.BottomSheetImpl
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.ModalBottomSheetDialog
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.internal.PredictiveBack
import androidx.compose.material3.internal.Strings
import androidx.compose.material3.internal.getString
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.tokens.MotionSchemeKeyTokens
import androidx.compose.material3.value
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.github.zenvonia.zhihu.platform.PlatformPredictiveBackHandler
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.platform.exportTestTagsForUiAutomation
import com.github.zenvonia.zhihu.platform.platformName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope

/**
 * Preference key that disables rounded corners (the expanded-state `shape`) for [MyModalBottomSheet].
 */
const val DISABLE_BOTTOM_SHEET_ROUNDED_CORNERS_PREFERENCE_KEY = "disableBottomSheetRoundedCorners"

/**
 * A modal bottom sheet that draws its own scrim and predictive back handling, shown either
 * in a platform dialog window or inline when [usePlatformWindow] is false.
 *
 * Rounded corners can be replaced by a rectangle via
 * [DISABLE_BOTTOM_SHEET_ROUNDED_CORNERS_PREFERENCE_KEY].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(),
    sheetMaxWidth: Dp = BottomSheetDefaults.SheetMaxWidth,
    sheetGesturesEnabled: Boolean = true,
    shape: Shape = BottomSheetDefaults.ExpandedShape,
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    contentColor: Color = contentColorFor(containerColor),
    tonalElevation: Dp = 0.dp,
    scrimColor: Color = BottomSheetDefaults.ScrimColor,
    dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    },
    contentWindowInsets: @Composable () -> WindowInsets = { BottomSheetDefaults.modalWindowInsets },
    properties: ModalBottomSheetProperties = ModalBottomSheetProperties(),
    usePlatformWindow: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Use sharp corners instead of the given shape when the user disabled rounded corners.
    val koin = currentKoinScope()
    // The store is looked up once per Koin scope instead of on every recomposition.
    val settingsStore = remember(koin) { koin.get<SettingsStore>() }
    // The flag is read during composition with a default of false, so a missing key keeps the
    // caller's shape.
    val effectiveShape = if (settingsStore.getBoolean(
            DISABLE_BOTTOM_SHEET_ROUNDED_CORNERS_PREFERENCE_KEY,
            false,
        )
    ) {
        RectangleShape
    } else {
        shape
    }
    // Showing uses the slow spatial spec and hiding uses the slow effects spec, both taken from
    // the current theme's motion scheme.
    val showMotionSpatialSpec: FiniteAnimationSpec<Float> = MaterialTheme.motionScheme.slowSpatialSpec()
    val hideMotionSpatialSpec: FiniteAnimationSpec<Float> = MaterialTheme.motionScheme.slowEffectsSpec()
    // The specs are written after each successful composition, so later show() and hide() calls
    // animate with the current theme's motion.
    SideEffect {
        sheetState.showMotionSpec = showMotionSpatialSpec
        sheetState.hideMotionSpec = hideMotionSpatialSpec
    }

    val scope = rememberCoroutineScope()
    // The Hidden target is checked with confirmValueChange first, and a veto makes this a no-op.
    // onDismissRequest fires only if the sheet is no longer visible once the hide coroutine ends.
    // A hide that is cancelled partway, with the sheet still showing, therefore leaves the caller
    // undismissed.
    val dismissWithAnimation: () -> Unit = {
        if (sheetState.confirmValueChange.invoke(SheetValue.Hidden)) {
            scope
                .launch { sheetState.hide() }
                .invokeOnCompletion {
                    if (!sheetState.isVisible) {
                        onDismissRequest()
                    }
                }
        }
    }

    // State of the predictive back animation.
    val predictiveBackProgress = remember { Animatable(0f) }
    // The lifecycle state is observed as Compose state, so this function recomposes when the owner
    // crosses STARTED in either direction.
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()

    // Don't draw the Dialog at all until the lifecycle is at least STARTED
    if (!lifecycleState.isAtLeast(Lifecycle.State.STARTED)) {
        // This early return also skips the LaunchedEffect below, so show() runs only while the
        // lifecycle is at least STARTED.
        return
    }
    if (usePlatformWindow) {
        // Unlike dismissWithAnimation, the dialog's own dismiss path skips confirmValueChange. It
        // calls onDismissRequest after hide() finishes, whatever the resulting visibility.
        val dialogDismissRequest: () -> Unit = {
            scope
                .launch { sheetState.hide() }
                .invokeOnCompletion {
                    onDismissRequest()
                }
        }
        // Both branches build the same SheetContent and differ only in the dialog host. The macOS
        // variant takes its arguments by position in the order dismiss, content color, properties,
        // content.
        when (platformName) {
            "macOS" -> {
                MacosModalBottomSheetDialog(
                    dialogDismissRequest,
                    contentColor,
                    properties,
                    {
                        SheetContent(
                            properties = properties,
                            state = sheetState,
                            scope = scope,
                            predictiveBackTransform = predictiveBackProgress,
                            dismissWithAnimation = dismissWithAnimation,
                            scrimColor = scrimColor,
                            modifier = modifier,
                            onDismissRequest = onDismissRequest,
                            sheetMaxWidth = sheetMaxWidth,
                            sheetGesturesEnabled = sheetGesturesEnabled,
                            shape = effectiveShape,
                            containerColor = containerColor,
                            contentColor = contentColor,
                            tonalElevation = tonalElevation,
                            dragHandle = dragHandle,
                            contentWindowInsets = contentWindowInsets,
                            content = content,
                        )
                    },
                )
            }

            else -> {
                ModalBottomSheetDialog(
                    onDismissRequest = dialogDismissRequest,
                    contentColor = contentColor,
                    properties = properties,
                    content = {
                        SheetContent(
                            properties = properties,
                            state = sheetState,
                            scope = scope,
                            predictiveBackTransform = predictiveBackProgress,
                            dismissWithAnimation = dismissWithAnimation,
                            scrimColor = scrimColor,
                            modifier = modifier,
                            onDismissRequest = onDismissRequest,
                            sheetMaxWidth = sheetMaxWidth,
                            sheetGesturesEnabled = sheetGesturesEnabled,
                            shape = effectiveShape,
                            containerColor = containerColor,
                            contentColor = contentColor,
                            tonalElevation = tonalElevation,
                            dragHandle = dragHandle,
                            contentWindowInsets = contentWindowInsets,
                            content = content,
                        )
                    },
                )
            }
        }
    } else {
        // With no platform window the sheet, scrim included, fills whatever space the caller's
        // layout gives it.
        SheetContent(
            properties = properties,
            state = sheetState,
            scope = scope,
            predictiveBackTransform = predictiveBackProgress,
            dismissWithAnimation = dismissWithAnimation,
            scrimColor = scrimColor,
            modifier = modifier,
            onDismissRequest = onDismissRequest,
            sheetMaxWidth = sheetMaxWidth,
            sheetGesturesEnabled = sheetGesturesEnabled,
            shape = effectiveShape,
            containerColor = containerColor,
            contentColor = contentColor,
            tonalElevation = tonalElevation,
            dragHandle = dragHandle,
            contentWindowInsets = contentWindowInsets,
            content = content,
        )
    }
    // Keyed on the state object, show() is launched once per SheetState instance, and only when an
    // expanded anchor exists.
    if (sheetState.hasExpandedState) {
        LaunchedEffect(sheetState) { sheetState.show() }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetContent(
    properties: ModalBottomSheetProperties,
    state: SheetState,
    scope: CoroutineScope,
    predictiveBackTransform: Animatable<Float, AnimationVector1D>,
    dismissWithAnimation: () -> Unit,
    scrimColor: Color,
    modifier: Modifier,
    onDismissRequest: () -> Unit,
    sheetMaxWidth: Dp,
    sheetGesturesEnabled: Boolean,
    shape: Shape,
    containerColor: Color,
    contentColor: Color,
    tonalElevation: Dp,
    dragHandle: @Composable (() -> Unit)?,
    contentWindowInsets: @Composable () -> WindowInsets,
    content: @Composable (ColumnScope.() -> Unit),
) {
    // Back handling is on only when back-press dismissal is allowed and the sheet is not already
    // heading to Hidden. Each progress value is passed through PredictiveBack.transform and
    // snapped into the shared Animatable. A cancel animates it back to 0. A completed gesture goes
    // through dismissWithAnimation, so confirmValueChange can still refuse it.
    PlatformPredictiveBackHandler(
        enabled = properties.shouldDismissOnBackPress && state.targetValue != SheetValue.Hidden,
        onBackProgressed = { progress: Float ->
            scope.launch { predictiveBackTransform.snapTo(PredictiveBack.transform(progress)) }
        },
        onBackCancelled = { scope.launch { predictiveBackTransform.animateTo(0f) } },
        onBackCompleted = dismissWithAnimation,
    )

    // Marking the container as a traversal group keeps accessibility services reading its children
    // together as one unit.
    val sheetSemantics =
        Modifier
            .semantics {
                isTraversalGroup = true
            }
            .exportTestTagsForUiAutomation()
    // imePadding shrinks the Box above the soft keyboard. The scrim is placed first, so the sheet
    // draws over it and receives touches before it.
    Box(modifier = Modifier.fillMaxSize().imePadding().then(sheetSemantics), contentAlignment = Alignment.TopStart) {
        // BottomSheetScrim dims the backdrop and handles click-to-dismiss. See below.
        MyBottomSheetScrim(
            color = scrimColor,
            onDismissRequest = dismissWithAnimation,
            visible = state.targetValue != SheetValue.Hidden,
            dismissEnabled = properties.shouldDismissOnClickOutside,
        )
        // The sheet reads the Animatable's current value on each recomposition, which drives its
        // predictive-back shrink. Unlike the scrim, it receives the caller's onDismissRequest
        // directly rather than the animated dismiss.
        BottomSheetImpl(
            predictiveBackProgress = predictiveBackTransform.value,
            modifier = modifier.align(Alignment.TopCenter),
            state = state,
            onDismissRequest = onDismissRequest,
            maxWidth = sheetMaxWidth,
            gesturesEnabled = sheetGesturesEnabled,
            shape = shape,
            containerColor = containerColor,
            contentColor = contentColor,
            tonalElevation = tonalElevation,
            dragHandle = dragHandle,
            contentWindowInsets = contentWindowInsets,
            content = content,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MyBottomSheetScrim(
    color: Color,
    onDismissRequest: () -> Unit,
    visible: Boolean,
    dismissEnabled: Boolean,
) {
    // With an unspecified color no scrim is composed at all, and tap-outside dismissal is lost
    // with it.
    if (color != Color.Unspecified) {
        // Alpha fades toward 1 while the sheet is shown or showing, and toward 0 as soon as its
        // target becomes Hidden, so the scrim fades out along with the hide animation.
        val alpha by
            animateFloatAsState(
                targetValue = if (visible) 1f else 0f,
                animationSpec = MotionSchemeKeyTokens.SlowEffects.value(),
                label = "ScrimAlphaAnimation",
            )
        // The localized close-sheet string becomes the scrim's accessibility description.
        val dismissSheet = getString(Strings.CloseSheet)
        val dismissSemantics =
            if (dismissEnabled) {
                // The pointer input is keyed on the dismiss lambda, so its tap detector restarts
                // whenever a different lambda is passed.
                Modifier
                    .pointerInput(onDismissRequest) { detectTapGestures { onDismissRequest() } }
                    .semantics(mergeDescendants = true) {
                        // An index of 1 places the scrim after the sheet's content in
                        // accessibility traversal order.
                        traversalIndex = 1f
                        contentDescription = dismissSheet
                        // Returning true tells accessibility services the click action was
                        // handled.
                        onClick {
                            onDismissRequest()
                            true
                        }
                    }
            } else {
                Modifier
            }
        Canvas(modifier = Modifier.fillMaxSize().then(dismissSemantics)) {
            // Clamping keeps an overshooting spec from producing an invalid alpha. An animated
            // 1.04 is drawn as 1, and -0.02 is drawn as 0.
            drawRect(color = color, alpha = alpha.coerceIn(0f, 1f))
        }
    }
}
