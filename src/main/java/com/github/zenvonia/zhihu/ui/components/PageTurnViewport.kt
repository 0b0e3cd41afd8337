package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import com.github.zenvonia.zhihu.platform.SettingsStore
import org.koin.compose.koinInject

/**
 * The page-turn target of a list: the stored page-turn percent, and the guide line when [enabled]
 * and the "show page-turn guide" setting is on. listState is the list it belongs to.
 */
@Composable
fun rememberPageTurnTarget(listState: LazyListState, enabled: Boolean): PageTurnTarget {
    val settings: SettingsStore = koinInject()
    val guideColor = MaterialTheme.colorScheme.primary
    return remember(listState, enabled) {
        PageTurnTarget(
            PageTurnRuntimeState(
                PageTurnDispatcher(),
                settings.getInt(PREF_PAGE_TURN_PERCENT, DEFAULT_PAGE_TURN_PERCENT),
                enabled && settings.getBoolean(PREF_SHOW_PAGE_TURN_GUIDE, DEFAULT_SHOW_PAGE_TURN_GUIDE),
                guideColor,
            ),
        )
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
