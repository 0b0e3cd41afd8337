// Stand-in: the Markdown selection manager as a view of compose-foundation's own SelectionManager.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.hrm.markdown.renderer.selection.androidx

import androidx.compose.foundation.text.selection.PlatformSelectionBehaviors
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.calculateSelectionMagnifierCenterAndroid
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.IntSize

/**
 * Exposes a fixed set of operations of a Compose SelectionManager. Every member reads or calls the
 * wrapped manager on each access, so no value is cached.
 */
class MarkdownSelectionManager internal constructor(
    internal val manager: SelectionManager,
) {
    /**
     * The context menu in this package treats null as no selection and passes null text and
     * selection on to the platform items.
     */
    internal val contextTextAndSelection: Pair<AnnotatedString, TextRange>?
        get() = manager.getContextTextAndSelection()

    internal val platformSelectionBehaviors: PlatformSelectionBehaviors?
        get() = manager.platformSelectionBehaviors

    val isEntireContainerSelected: Boolean get() = manager.isEntireContainerSelected()

    val showToolbar: Boolean get() = manager.showToolbar

    fun isInTouchMode(): Boolean = manager.isInTouchMode

    fun isNonEmptySelection(): Boolean = manager.isNonEmptySelection()

    fun copy() = manager.copy()

    fun selectAll() = manager.selectAll()

    fun onRelease() = manager.onRelease()
}

/**
 * Unwraps the manager for the Android magnifier helper. The magnifier modifier calls this from its
 * center lambda with the latest measured magnifier size.
 */
internal fun calculateMarkdownSelectionMagnifierCenterAndroid(
    manager: MarkdownSelectionManager,
    magnifierSize: IntSize,
): Offset = calculateSelectionMagnifierCenterAndroid(manager.manager, magnifierSize)
