/*
 * Wraps an androidx SelectionRegistrar and forwards id allocation, subselections and every
 * selection notification to it unchanged. It also keeps its own map from selectable id to a
 * PersistentSelectable, plus a cache of scoped registrars keyed by document order. The first
 * subscribe for an id builds a forwarding wrapper and subscribes only that wrapper to the androidx
 * registrar. Later subscribes with the same id reattach the new selectable to the existing wrapper
 * and update its order, without subscribing again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.hrm.markdown.renderer.selection

import androidx.collection.LongObjectMap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.text.selection.Selectable
import androidx.compose.foundation.text.selection.Selection
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.foundation.text.selection.SelectionRegistrar
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

@OptIn(ExperimentalFoundationApi::class)
internal class PersistentSelectionRegistrar(
    private val androidxRegistrar: SelectionRegistrar,
) : SelectionRegistrar {
    /**
     * Keyed by selectableId. Only subscribe adds entries; unsubscribe leaves them in place.
     */
    private val selectables = mutableMapOf<Long, PersistentSelectable>()
    /**
     * Lists compare by content, so two equal orders share one scoped registrar.
     */
    private val scopes = mutableMapOf<List<Int>, ScopedPersistentSelectionRegistrar>()

    fun scoped(documentOrder: List<Int>): ScopedPersistentSelectionRegistrar {
        return scopes.getOrPut(documentOrder) {
            ScopedPersistentSelectionRegistrar(this, documentOrder)
        }
    }

    override val subselections: LongObjectMap<Selection>
        get() = androidxRegistrar.subselections

    override fun subscribe(selectable: Selectable): Selectable {
        // Without a scope, the order is Int.MAX_VALUE followed by the id's hash code; for id 5L
        // that gives [2147483647, 5].
        return subscribe(selectable, listOf(Int.MAX_VALUE, selectable.selectableId.hashCode()))
    }

    fun subscribe(selectable: Selectable, documentOrder: List<Int>): Selectable {
        // Both paths return the selectable that was passed in, not the wrapper stored in the map.
        val existing = selectables[selectable.selectableId]
        if (existing != null) {
            existing.attach(selectable)
            existing.documentOrder = documentOrder
            // The androidx registrar already holds the wrapper for this id, so it is not notified
            // again.
            return selectable
        }

        val persistentSelectable = forwardingPersistentSelectable(selectable, documentOrder)
        selectables[selectable.selectableId] = persistentSelectable
        androidxRegistrar.subscribe(persistentSelectable)
        return selectable
    }

    override fun unsubscribe(selectable: Selectable) {
        detach(selectable)
    }

    /**
     * Returns false when the id was never subscribed here; otherwise returns whatever the
     * wrapper's detach reports. The map entry and the androidx subscription stay in place.
     */
    fun detach(selectable: Selectable): Boolean {
        val registered = selectables[selectable.selectableId] ?: return false
        return registered.detach(selectable)
    }

    /**
     * Ids come from the androidx registrar, so ids handed out here and there cannot collide.
     */
    override fun nextSelectableId(): Long = androidxRegistrar.nextSelectableId()

    override fun notifyPositionChange(selectableId: Long) {
        androidxRegistrar.notifyPositionChange(selectableId)
    }

    override fun notifySelectionUpdateStart(
        layoutCoordinates: LayoutCoordinates,
        startPosition: Offset,
        adjustment: SelectionAdjustment,
        isInTouchMode: Boolean,
    ) {
        androidxRegistrar.notifySelectionUpdateStart(
            layoutCoordinates = layoutCoordinates,
            startPosition = startPosition,
            adjustment = adjustment,
            isInTouchMode = isInTouchMode,
        )
    }

    override fun notifySelectionUpdateSelectAll(
        selectableId: Long,
        isInTouchMode: Boolean,
    ) {
        androidxRegistrar.notifySelectionUpdateSelectAll(selectableId, isInTouchMode)
    }

    override fun notifySelectionUpdate(
        layoutCoordinates: LayoutCoordinates,
        newPosition: Offset,
        previousPosition: Offset,
        isStartHandle: Boolean,
        adjustment: SelectionAdjustment,
        isInTouchMode: Boolean,
    ): Boolean {
        return androidxRegistrar.notifySelectionUpdate(
            layoutCoordinates = layoutCoordinates,
            newPosition = newPosition,
            previousPosition = previousPosition,
            isStartHandle = isStartHandle,
            adjustment = adjustment,
            isInTouchMode = isInTouchMode,
        )
    }

    override fun notifySelectionUpdateEnd() {
        androidxRegistrar.notifySelectionUpdateEnd()
    }

    override fun notifySelectableChange(selectableId: Long) {
        androidxRegistrar.notifySelectableChange(selectableId)
    }
}
