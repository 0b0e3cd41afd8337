@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lorrevex.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.SelectionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange

/** The selectable fragments of one document, keyed in reading order. */
class CjkSelectionDocument(val fragmentKeys: List<String>)

/** Selection state of one [CjkSelectionContainer]; [activeGestureOwnerKeys] are being dragged over. */
@Stable
class CjkSelectionState {
    var activeGestureOwnerKeys: Set<Any> by mutableStateOf(emptySet())

    /**
     * Where the magnifier looks while a handle is dragged; unspecified (no magnifier) here, as
     * [SelectionContainer] shows its own.
     */
    @Suppress("UNUSED_PARAMETER")
    fun magnifierCenter(magnifierWidthPx: Int): Offset = Offset.Unspecified

    /** The [SelectionContainer]'s manager, which holds the selection; null before it is created. */
    internal var manager: SelectionManager? = null

    private var systemContextMenu: CjkSystemContextMenu? = null

    val hasSelection: Boolean get() = manager?.isNonEmptySelection() == true

    fun attachSystemContextMenu(menu: CjkSystemContextMenu) {
        systemContextMenu = menu
    }

    fun detachSystemContextMenu(menu: CjkSystemContextMenu) {
        if (systemContextMenu === menu) systemContextMenu = null
    }

    /** The selected fragment's text and the selection within it. */
    fun contextTextAndSelection(): Pair<AnnotatedString, TextRange>? = manager?.getContextTextAndSelection()

    fun copyFromContextMenu() {
        manager?.copy()
    }

    fun isEntireContainerSelected(): Boolean = manager?.isEntireContainerSelected() == true

    fun selectAll() {
        manager?.selectAll()
    }

    fun isTouchSelection(): Boolean = manager?.isInTouchMode == true

    fun selectWordAtContainerPositionIfOutsideSelection(position: Offset) {
        manager?.selectWordAtPositionIfNotAlreadySelected(position)
    }

    fun contextMenuContainerCoordinates(): LayoutCoordinates? = manager?.containerLayoutCoordinates

    /** The box between the two handles, its top raised by the start line's height, in root coordinates. */
    fun selectionContentRectInRoot(): Rect? {
        val manager = manager ?: return null
        val coordinates = manager.containerLayoutCoordinates ?: return null
        val start = manager.startHandlePosition ?: return null
        val end = manager.endHandlePosition ?: return null
        val topLeft = coordinates.localToRoot(
            Offset(minOf(start.x, end.x), minOf(start.y, end.y) - manager.startHandleLineHeight),
        )
        val bottomRight = coordinates.localToRoot(Offset(maxOf(start.x, end.x), maxOf(start.y, end.y)))
        return Rect(topLeft, bottomRight)
    }
}

/** Shows and hides the platform text toolbar for a selection. */
class CjkSystemContextMenu(val show: () -> Unit, val hide: () -> Unit)

@Composable
fun rememberCjkSelectionState(): CjkSelectionState = remember { CjkSelectionState() }

/**
 * Makes the text of [content] selectable as one scope. Selection, its handles and the context menu
 * come from Compose's [SelectionContainer].
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun CjkSelectionContainer(
    state: CjkSelectionState,
    scrollState: ScrollState,
    document: CjkSelectionDocument,
    content: @Composable () -> Unit,
) {
    SelectionContainer(
        modifier = Modifier,
        state = remember { SelectionState() },
        onSelectionManagerCreated = { state.manager = it },
        children = content,
    )
}
