package org.lorrevex.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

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
}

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
    SelectionContainer(content = content)
}
