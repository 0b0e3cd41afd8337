/*
 * Puts a selection engine around the content, then swaps the registrar it provides for a
 * PersistentSelectionRegistrar that wraps it, so all selectables below subscribe through that
 * wrapper. PersistentSelectionGroup asks the current registrar, when it is a
 * ScopedPersistentSelectionRegistrar, for a document order for a child group keyed by scopeKey and
 * hands it to its content. PersistentSelectionScope then provides a registrar scoped to that
 * order. Groups and scopes only take effect inside a PersistentSelectionContainer; elsewhere the
 * group passes an empty list and the scope composes its content unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.hrm.markdown.renderer.selection

import androidx.compose.foundation.text.selection.LocalSelectionRegistrar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
internal fun PersistentSelectionContainer(
    documentKey: Any = Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A new document key resets the selection state held below.
    key(documentKey) {
        PersistentSelectionEngine(modifier = modifier) {
            // requireNotNull throws if the engine provided no registrar. The wrapper is remembered
            // per registrar instance, so its map of selectables lasts across recompositions.
            val androidxRegistrar = requireNotNull(LocalSelectionRegistrar.current)
            val persistentRegistrar = remember(androidxRegistrar) {
                PersistentSelectionRegistrar(androidxRegistrar)
            }

            CompositionLocalProvider(
                LocalSelectionRegistrar provides persistentRegistrar,
                content = content,
            )
        }
    }
}

@Composable
internal fun PersistentSelectionGroup(
    scopeKey: Any,
    content: @Composable (documentOrder: List<Int>) -> Unit,
) {
    val registrar = LocalSelectionRegistrar.current
    // Under the unscoped persistent registrar, or any other registrar, the order is an empty list.
    val documentOrder = if (registrar is ScopedPersistentSelectionRegistrar) {
        remember(registrar, scopeKey) {
            registrar.documentOrderForChildGroup(scopeKey)
        }
    } else {
        emptyList()
    }

    content(documentOrder)
}

@Composable
internal fun PersistentSelectionScope(
    scopeKey: Any,
    documentOrder: List<Int>,
    content: @Composable () -> Unit,
) {
    val registrar = LocalSelectionRegistrar.current
    val persistentRegistrar = when (registrar) {
        is PersistentSelectionRegistrar -> registrar
        is ScopedPersistentSelectionRegistrar -> registrar.persistentRegistrar
        else -> null
    }

    if (persistentRegistrar == null) {
        content()
        return
    }

    // scoped() hands back the cached instance for an equal order, so only a change of scopeKey or
    // order reruns this block and calls beginComposition again.
    val scopedRegistrar = remember(persistentRegistrar, scopeKey, documentOrder) {
        persistentRegistrar.scoped(documentOrder).also {
            it.beginComposition()
        }
    }

    CompositionLocalProvider(
        LocalSelectionRegistrar provides scopedRegistrar,
        content = content,
    )
}
