package org.lorrevex.markdown.compose

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

/**
 * Shows the hand pointer icon on hover when [enabled]; otherwise returns the
 * modifier unchanged.
 */
fun Modifier.markdownClickablePointer(enabled: Boolean = true): Modifier =
    if (enabled) pointerHoverIcon(PointerIcon.Hand) else this
