/*
 * Hosts the shared ZhihuMain on Android, supplying it with activity navigation callbacks,
 * settings, wide-screen detection, a per-entry ArticleViewModel factory, and pane transitions
 * chosen from the current answer-switch direction. After composing ZhihuMain, it registers its own
 * back input and handler on the navigation event dispatcher. While predictive back is off, the
 * window has focus and the keyboard is hidden, that handler catches a finished back gesture. It
 * then replays the gesture as a plain completed back through the input, so the gesture's progress
 * is not delivered further.
 */
package com.github.zenvonia.zhihu.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigationevent.NavigationEventHandler
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.NavigationEventInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import com.github.zenvonia.zhihu.MainActivity
import com.github.zenvonia.zhihu.navigation.Article
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.platform.androidUserMessageSink
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.ui.components.rememberObservedSetting
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerTransitionDirection
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel
import org.koin.compose.koinInject

@Composable
fun AndroidZhihuMain(navController: NavHostController) {
    val motionScheme = MaterialTheme.motionScheme
    // The cast requires the hosting activity to be MainActivity; any other activity makes it throw
    // ClassCastException.
    val activity = LocalActivity.current as MainActivity
    val articleAnswerSwitchState: ArticleAnswerSwitchState = koinInject()
    val preferenceStore: SettingsStore = koinInject()
    // The observed state updates when the setting changes, and it reads as true when the key was
    // never stored.
    val enablePredictiveBack =
        rememberObservedSetting(preferenceStore, "enable_predictive_back") {
            it.getBoolean("enable_predictive_back", true)
        }
    // A device whose smallest width is 411dp gives false here; one at 800dp gives true.
    val isExpandedScreen =
        LocalConfiguration.current.smallestScreenWidthDp >= 600
    // Back is only intercepted here when predictive back is turned off
    val hasWindowFocus =
        !enablePredictiveBack.value && LocalWindowInfo.current.isWindowFocused
    // The keyboard check keeps interception off while the IME is showing, even with focus and
    // predictive back disabled.
    val interceptBackGesture =
        hasWindowFocus && !WindowInsets.isImeVisible
    // Read on every recomposition; ZhihuMain reports through onMainTabTargetConsumed once it has
    // acted on the target.
    val mainTabNavigationTarget = activity.getMainTabNavigationTarget()
    // Each callback is keyed on the activity, so ZhihuMain receives the same lambda instance until
    // the activity changes.
    val onNavigate = remember(activity) {
        { destination: NavDestination -> activity.navigate(destination) }
    }
    val onNavigateFromOverlay = remember(activity) {
        activity::navigateIn
    }
    val onTabOpenFromChanged = remember(activity) {
        activity::setCurrentMainTabOpenFrom
    }
    val onMainTabTargetConsumed = remember(activity) {
        activity::consumeMainTabNavigationTarget
    }
    val answerSwipeModel = rememberAndroidZhihuMainPreferenceState()
    val detailOverlay: @Composable (Article, NavBackStackEntry) -> Unit =
        { article, entry ->
            val viewModelFactory = remember(article, activity, entry) {
                InitializerViewModelFactoryBuilder().apply {
                    addInitializer(ArticleViewModel::class) {
                        ArticleViewModel(
                            articleArguments = article,
                            httpClient = activity.httpClient,
                            userMessageSink = activity.androidUserMessageSink(),
                            onPause = { onPause ->
                                entry.lifecycle.addObserver(object : DefaultLifecycleObserver {
                                    override fun onPause(owner: LifecycleOwner) {
                                        onPause()
                                    }
                                })
                            },
                        )
                    }
                }.build()
            }
            val articleViewModel = viewModel<ArticleViewModel>(
                viewModelStoreOwner = entry,
                factory = viewModelFactory,
                extras = entry.defaultViewModelCreationExtras,
            )
            ArticleScreen(articleArguments = article, model = articleViewModel)
        }
    // The direction is read each time the transition is requested, not when the lambda is
    // remembered. A NEXT value enters from the bottom or right, because the offset equals the full
    // size, e.g. 2000 for a 2000px-tall pane. A PREVIOUS value enters from the top or left.
    val predictivePaneTransitionInProvider: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        remember(articleAnswerSwitchState, motionScheme) {
            {
                when (articleAnswerSwitchState.answerTransitionDirection) {
                    ArticleAnswerTransitionDirection.VERTICAL_NEXT -> {
                        slideInVertically(motionScheme.slowSpatialSpec()) { it } + fadeIn(motionScheme.defaultEffectsSpec())
                    }

                    ArticleAnswerTransitionDirection.VERTICAL_PREVIOUS -> {
                        slideInVertically(motionScheme.slowSpatialSpec()) { -it } + fadeIn(motionScheme.defaultEffectsSpec())
                    }

                    ArticleAnswerTransitionDirection.HORIZONTAL_NEXT -> {
                        slideInHorizontally(motionScheme.slowSpatialSpec()) { it } + fadeIn(motionScheme.defaultEffectsSpec())
                    }

                    ArticleAnswerTransitionDirection.HORIZONTAL_PREVIOUS -> {
                        slideInHorizontally(motionScheme.slowSpatialSpec()) { -it } + fadeIn(motionScheme.defaultEffectsSpec())
                    }

                    else -> {
                        // Any other direction slides in from the right with no fade.
                        slideInHorizontally(motionScheme.slowSpatialSpec()) { it }
                    }
                }
            }
        }
    // Exits mirror the entries: with NEXT the old pane leaves toward the top or left, and with
    // PREVIOUS toward the bottom or right.
    val predictivePaneTransitionOutProvider: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        remember(articleAnswerSwitchState, motionScheme) {
            {
                when (articleAnswerSwitchState.answerTransitionDirection) {
                    ArticleAnswerTransitionDirection.VERTICAL_NEXT -> {
                        slideOutVertically(motionScheme.slowSpatialSpec()) { -it } + fadeOut(motionScheme.defaultEffectsSpec())
                    }

                    ArticleAnswerTransitionDirection.VERTICAL_PREVIOUS -> {
                        slideOutVertically(motionScheme.slowSpatialSpec()) { it } + fadeOut(motionScheme.defaultEffectsSpec())
                    }

                    ArticleAnswerTransitionDirection.HORIZONTAL_NEXT -> {
                        slideOutHorizontally(motionScheme.slowSpatialSpec()) { -it } + fadeOut(motionScheme.defaultEffectsSpec())
                    }

                    ArticleAnswerTransitionDirection.HORIZONTAL_PREVIOUS -> {
                        slideOutHorizontally(motionScheme.slowSpatialSpec()) { it } + fadeOut(motionScheme.defaultEffectsSpec())
                    }

                    else -> ExitTransition.None
                }
            }
        }


    ZhihuMain(
        navController = navController,
        mainTabTarget = mainTabNavigationTarget,
        onNavigate = onNavigate,
        onNavigateFromOverlay = onNavigateFromOverlay,
        isAndroid = true,
        isWideScreen = isExpandedScreen,
        onTabOpenFromChanged = onTabOpenFromChanged,
        onMainTabTargetConsumed = onMainTabTargetConsumed,
        answerSwipeState = answerSwipeModel,
        detailOverlay = detailOverlay,
        enablePredictiveBack = enablePredictiveBack.value,
        extraContent = {},
        dialogContent = { _ -> },
        predictivePaneTransitionInProvider = predictivePaneTransitionInProvider,
        predictivePaneTransitionOutProvider = predictivePaneTransitionOutProvider,
    )

    // Throws IllegalStateException if no dispatcher owner is provided in the composition.
    val backDispatcher = checkNotNull(LocalNavigationEventDispatcherOwner.current).navigationEventDispatcher
    // The handler is created once, so it reads the latest interception flag through this state
    // rather than capturing a stale value.
    val currentInterceptBackGesture = rememberUpdatedState(interceptBackGesture)
    // This input exists only to re-inject a completed back into the dispatcher; it produces no
    // progress events.
    val committedBackInput = remember(backDispatcher) {
        object : NavigationEventInput() {
            fun complete() {
                dispatchOnBackCompleted()
            }
        }
    }
    val committedBackHandler = remember(backDispatcher, committedBackInput) {
        // Starts disabled; the lifecycle effect below decides when it is enabled.
        object : NavigationEventHandler<NavigationEventInfo>(NavigationEventInfo.None, false) {
            override fun onBackCompleted() {
                // Disabling first means the re-dispatched completion goes to the next enabled
                // handler instead of coming back here and recursing.
                isBackEnabled = false
                try {
                    committedBackInput.complete()
                } finally {
                    // The finally block restores the current flag even if dispatch throws, so
                    // interception is not left switched off.
                    isBackEnabled = currentInterceptBackGesture.value
                }
            }
        }
    }

    // Interception is only active between start and stop, and the effect restarts whenever the
    // flag changes.
    LifecycleStartEffect(interceptBackGesture, committedBackHandler) {
        committedBackHandler.isBackEnabled = interceptBackGesture
        onStopOrDispose {
            committedBackHandler.isBackEnabled = false
        }
    }

    DisposableEffect(backDispatcher, committedBackHandler, committedBackInput) {
        // The input is added before the handler and removed after it, so the handler never runs
        // without its input being registered.
        backDispatcher.addInput(committedBackInput)
        backDispatcher.addHandler(committedBackHandler, 0)
        onDispose {
            committedBackHandler.remove()
            backDispatcher.removeInput(committedBackInput)
        }
    }
}
