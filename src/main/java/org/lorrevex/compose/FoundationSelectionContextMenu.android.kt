/*
 * Wraps read-only selectable content in a text context menu that opens on secondary click or as a
 * floating toolbar, with items and state drawn from the given selection state. A toolbar requester
 * is kept per state and wrapped in a system context menu object, which the state holds only while
 * this composable is in composition, so the state can show or hide the toolbar itself. The item
 * builder, the secondary-click hook and the toolbar handler each read the text and selection from
 * the state when they run, not at composition. Toolbar placement bounds start in root coordinates
 * and are translated into the toolbar's destination coordinates. The file-level suppression lets
 * the code reach internal foundation members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lorrevex.compose

import androidx.compose.foundation.ComposeFoundationFlags
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.text.TextContextMenuItems
import androidx.compose.foundation.text.textItem
import androidx.compose.foundation.text.contextmenu.internal.ProvideDefaultPlatformTextContextMenuProviders
import androidx.compose.foundation.text.contextmenu.modifier.ToolbarRequesterImpl
import androidx.compose.foundation.text.contextmenu.modifier.addTextContextMenuComponentsWithContext
import androidx.compose.foundation.text.contextmenu.modifier.showTextContextMenuOnSecondaryClick
import androidx.compose.foundation.text.contextmenu.modifier.textContextMenuToolbarHandler
import androidx.compose.foundation.text.contextmenu.modifier.translateRootToDestination
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviors
import androidx.compose.foundation.text.selection.SelectedTextType
import androidx.compose.foundation.text.selection.addPlatformTextContextMenuItems
import androidx.compose.foundation.text.selection.rememberPlatformSelectionBehaviors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.intl.LocaleList

/**
 * Android text context menu for the CJK selection container.
 *
 * Adds the platform default items via [addPlatformTextContextMenuItems] and
 * places Copy/Select all between two separators.
 *
 * The handoff to the Compose built-in toolbar happens via
 * [CjkSystemContextMenu.show] → [ToolbarRequesterImpl.show].
 *
 * @suppress
 */
@Composable
@OptIn(ExperimentalFoundationApi::class)
public fun FoundationSelectionContextMenuArea(
    state: CjkSelectionState,
    content: @Composable () -> Unit,
) {
    // When the smart selection flag is off, platformSelectionBehaviors stays null and every
    // platformSelectionBehaviors?. call below does nothing.
    val platformSelectionBehaviors: PlatformSelectionBehaviors? = if (
        ComposeFoundationFlags.isSmartSelectionEnabled
    ) {
        // StaticText matches editable = false below, since this container never edits its text.
        rememberPlatformSelectionBehaviors(SelectedTextType.StaticText, LocaleList.current)
    } else {
        null
    }

    // Keyed on state, so a new state gets a fresh requester instead of sharing the previous one.
    val toolbarRequester: ToolbarRequesterImpl = remember(state) {
        ToolbarRequesterImpl()
    }

    // Single-instance CjkSystemContextMenu bound to the toolbarRequester's
    // show/hide entrypoints. State registers / unregisters this instance
    // while the effect is active.
    val systemContextMenu = remember(state, toolbarRequester) {
        // The lambdas call the requester when they run, not when this object is built; changing
        // either key builds a new menu object.
        CjkSystemContextMenu(
            show = { toolbarRequester.show() },
            hide = { toolbarRequester.hide() }
        )
    }
    // When either key changes, the old effect's onDispose detaches the previous menu before the
    // new one attaches, so the state never keeps a stale menu.
    DisposableEffect(state, systemContextMenu) {
        state.attachSystemContextMenu(systemContextMenu)
        onDispose { state.detachSystemContextMenu(systemContextMenu) }
    }

    // The builder runs each time the menu is assembled; a null context gives null text and
    // selection to the platform items.
    val menuItemsModifier = Modifier.addTextContextMenuComponentsWithContext { context ->
        val contextTextAndSelection = state.contextTextAndSelection()
        addPlatformTextContextMenuItems(
            context = context,
            editable = false,
            text = contextTextAndSelection?.first,
            selection = contextTextAndSelection?.second,
            platformSelectionBehaviors = platformSelectionBehaviors,
        ) {
            // Copy and Select all items, framed by separators.
            separator()
            // Copy is enabled only while a selection exists.
            textItem(
                resources = context.resources,
                item = TextContextMenuItems.Copy,
                enabled = state.hasSelection,
                onClick = {
                    state.copyFromContextMenu()
                    close()
                },
            )
            // Select all is disabled once the whole container is already selected.
            textItem(
                resources = context.resources,
                item = TextContextMenuItems.SelectAll,
                enabled = !state.isEntireContainerSelected(),
                onClick = {
                    state.selectAll()
                    if (!state.isTouchSelection()) {
                        // After a touch selection the menu stays open; for other selections it
                        // closes.
                        close()
                    }
                },
            )
            separator()
        }
    }

    // The word is selected before the context is read, so the platform behaviors receive the
    // updated selection and click location.
    val showTextToolbarModifier: Modifier = menuItemsModifier.showTextContextMenuOnSecondaryClick(
        onPreShowContextMenu = {
            // A secondary click outside the current selection selects the
            // word under the pointer first.
            state.selectWordAtContainerPositionIfOutsideSelection(it)
            val contextTextAndSelection = state.contextTextAndSelection()
            if (contextTextAndSelection != null) {
                val (text, selection) = contextTextAndSelection
                platformSelectionBehaviors?.onShowContextMenu(
                    text = text,
                    selection = selection,
                    secondaryClickLocation = it,
                )
            }
        },
    )
    // Does nothing when there is no context text or platformSelectionBehaviors is null.
    val platformToolbarHandler: suspend () -> Unit = {
        val contextTextAndSelection = state.contextTextAndSelection()
        if (contextTextAndSelection != null) {
            val (text, selection) = contextTextAndSelection
            // Runs as the toolbar's onShow callback, reading the selection at show time.
            platformSelectionBehaviors?.onShowSelectionToolbar(text, selection)
        }
    }
    // Remembered per state so the lambda keeps one identity across recompositions; it reads the
    // rect only when called.
    val computeContentBounds: ((destinationCoordinates: LayoutCoordinates) -> Rect?) = remember(state) {
        { destinationCoordinates ->
            val containerRect = state.selectionContentRectInRoot()
            // Coordinates are fetched only if a rect exists, and the lambda returns null if either
            // is missing.
            val sourceCoords = containerRect?.let { state.contextMenuContainerCoordinates() }
            if (containerRect != null && sourceCoords != null) {
                translateRootToDestination(containerRect, sourceCoords, destinationCoordinates)
            } else null
        }
    }

    // Modifier order is items first, then the secondary-click trigger, then the toolbar handler,
    // all applied around the content.
    ProvideDefaultPlatformTextContextMenuProviders(
        modifier = showTextToolbarModifier.textContextMenuToolbarHandler(
            requester = toolbarRequester,
            onShow = platformToolbarHandler,
            computeContentBounds = computeContentBounds,
        ),
        content = content,
    )
}
