/*
 * Holds the dispatcher and guide color alongside Compose-observable page-turn values, so reads
 * during composition recompose when the percent, guide flag, direction or scroll flag change.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

class PageTurnRuntimeState(
    dispatcher: PageTurnDispatcher,
    pageTurnPercent: Int,
    initialShowGuide: Boolean,
    guideColor: Color,
) {
    val dispatcher: PageTurnDispatcher = dispatcher

    val guideColor: Color = guideColor

    var pageTurnPercent by mutableIntStateOf(pageTurnPercent)

    var showGuide: Boolean by mutableStateOf(initialShowGuide)

    /**
     * Starts at 0 before any page turn is recorded.
     */
    var lastPageTurnDirection by mutableIntStateOf(0)

    var pageTurnScrollInProgress by mutableStateOf(false)
}
