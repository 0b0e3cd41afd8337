/*
 * Keeps one observable state per key, so anyone holding observePrepared's result sees a later put;
 * put then trims least recently used entries whose keys have no pin count.
 */
package com.hrm.latex.renderer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * Prepared formulas shared between composables, at most [maxEntries] of them; the least
 * recently used unpinned entry goes first.
 */
class LatexRenderCache(private val maxEntries: Int) {
    /**
     * Access order is on, so each getOrPut moves its key to the end and iteration starts at the
     * least recently used key.
     */
    private val entries = LinkedHashMap<LatexRenderKey, MutableState<PreparedLatex?>>(16, 0.75f, true)
    private val pins = mutableMapOf<LatexRenderKey, Int>()

    internal fun observePrepared(key: LatexRenderKey): State<PreparedLatex?> =
        synchronized(this) { entries.getOrPut(key) { mutableStateOf(null) } }

    internal fun put(key: LatexRenderKey, prepared: PreparedLatex) {
        synchronized(this) {
            entries.getOrPut(key) { mutableStateOf(null) }.value = prepared
            // With maxEntries 2 and four entries, the first two unpinned keys in order are
            // removed; pinned keys can leave the map above the limit.
            val excess = entries.keys.filter { it !in pins }.take((entries.size - maxEntries).coerceAtLeast(0))
            excess.forEach { entries.remove(it) }
        }
    }

    internal fun pin(key: LatexRenderKey) {
        synchronized(this) { pins[key] = (pins[key] ?: 0) + 1 }
    }

    internal fun unpin(key: LatexRenderKey) {
        synchronized(this) {
            val count = (pins[key] ?: return) - 1
            if (count > 0) pins[key] = count else pins.remove(key)
        }
    }
}
