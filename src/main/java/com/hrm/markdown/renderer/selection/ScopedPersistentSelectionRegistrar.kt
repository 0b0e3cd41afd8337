@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.hrm.markdown.renderer.selection

import androidx.compose.foundation.text.selection.Selectable
import androidx.compose.foundation.text.selection.SelectionRegistrar

/**
 * The registrar inside one [PersistentSelectionScope]. Selectables and child groups get this
 * scope's [documentOrder] extended by their place among its children, in composition order;
 * everything else goes to [persistentRegistrar].
 */
internal class ScopedPersistentSelectionRegistrar(
    val persistentRegistrar: PersistentSelectionRegistrar,
    private val documentOrder: List<Int>,
) : SelectionRegistrar by persistentRegistrar {
    private val childOrders = mutableMapOf<Any, List<Int>>()

    /** Numbers the children again from zero as they compose. */
    fun beginComposition() {
        childOrders.clear()
    }

    fun documentOrderForChildGroup(scopeKey: Any): List<Int> =
        childOrders.getOrPut(scopeKey) { documentOrder + childOrders.size }

    override fun subscribe(selectable: Selectable): Selectable =
        persistentRegistrar.subscribe(selectable, documentOrderForChildGroup(selectable.selectableId))
}
