package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import com.github.zenvonia.zhihu.platform.SettingsStore
import org.koin.compose.koinInject

/**
 * The page-turn target of a scrolling list or column: the stored page-turn percent, and the guide
 * line when [enabled] and the "show page-turn guide" setting is on. While [enabled] it is
 * registered with the app's [PageTurnDispatcher] and scrolls [scrollableState] by the commands it
 * receives.
 */
@Composable
fun rememberPageTurnTarget(
    scrollableState: ScrollableState,
    enabled: Boolean,
    onPageDownAtEnd: () -> Unit = {},
): PageTurnTarget {
    val settings: SettingsStore = koinInject()
    val dispatcher: PageTurnDispatcher = koinInject()
    val guideColor = MaterialTheme.colorScheme.primary
    val target = remember(scrollableState, enabled) {
        PageTurnTarget(
            PageTurnRuntimeState(
                dispatcher,
                settings.getInt(PREF_PAGE_TURN_PERCENT, DEFAULT_PAGE_TURN_PERCENT),
                enabled && settings.getBoolean(PREF_SHOW_PAGE_TURN_GUIDE, DEFAULT_SHOW_PAGE_TURN_GUIDE),
                guideColor,
            ),
        )
    }
    val atEnd by rememberUpdatedState(onPageDownAtEnd)
    if (enabled) {
        LaunchedEffect(target) {
            val registration = dispatcher.registerTarget()
            try {
                for (command in registration.commands) {
                    // A page down with nothing left to scroll goes on to what follows, e.g. the next answer.
                    if (command == PageTurnCommand.PageDown && !scrollableState.canScrollForward) atEnd()
                    else target.turn(scrollableState, command)
                }
            } finally {
                registration.close()
            }
        }
    }
    return target
}

/** PageDown and PageUp scroll by pageTurnPercent of the measured viewport; the jumps go to either end. */
private suspend fun PageTurnTarget.turn(scrollableState: ScrollableState, command: PageTurnCommand) {
    val distance = viewportHeight * state.pageTurnPercent / 100f
    state.pageTurnScrollInProgress = true
    try {
        when (command) {
            PageTurnCommand.PageDown -> {
                state.lastPageTurnDirection = 1
                scrollableState.animateScrollBy(distance)
            }
            PageTurnCommand.PageUp -> {
                state.lastPageTurnDirection = -1
                scrollableState.animateScrollBy(-distance)
            }
            PageTurnCommand.JumpToTop -> when (scrollableState) {
                is ScrollState -> scrollableState.scrollTo(0)
                is LazyListState -> scrollableState.scrollToItem(0)
            }
            PageTurnCommand.JumpToBottom -> when (scrollableState) {
                is ScrollState -> scrollableState.scrollTo(scrollableState.maxValue)
                is LazyListState ->
                    scrollableState.scrollToItem((scrollableState.layoutInfo.totalItemsCount - 1).coerceAtLeast(0))
            }
        }
    } finally {
        state.pageTurnScrollInProgress = false
    }
}

/**
 * Measures the viewport for [target] and, while its guide shows, draws a line where a page turn
 * would bring the text now at that height to the top.
 */
fun Modifier.pageTurnViewportWithGuide(target: PageTurnTarget): Modifier =
    onSizeChanged { target.viewportHeight = it.height.toFloat() }
        .drawWithContent {
            drawContent()
            val state = target.state
            if (state.showGuide) {
                val y = size.height * state.pageTurnPercent / 100f
                drawLine(state.guideColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 2f)
            }
        }
