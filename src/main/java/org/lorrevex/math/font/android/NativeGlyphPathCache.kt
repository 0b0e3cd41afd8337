package org.lorrevex.math.font.android

import android.graphics.Path

/**
 * Bounded path cache used by native glyph drawing.
 *
 * Entries are kept in access order; the least recently used entry is dropped
 * once more than [maximumEntries] paths are stored.
 */
internal class NativeGlyphPathCache(
    private val maximumEntries: Int,
) {
    /**
     * Access order (true) makes every get() a use, moving that entry to the eviction tail.
     */
    private val paths =
        object : LinkedHashMap<GlyphPathKey, Path>(
            16,
            0.75f,
            true,
        ) {
            // Runs after each insert and drops one entry; with maximumEntries 0 the new path is
            // discarded at once.
            override fun removeEldestEntry(
                eldest: MutableMap.MutableEntry<GlyphPathKey, Path>,
            ): Boolean = size > maximumEntries
        }

    fun get(
        glyphId: UShort,
        fontSizePx: Float,
    ): Path? = paths[GlyphPathKey(glyphId, fontSizePx)]

    fun put(
        glyphId: UShort,
        fontSizePx: Float,
        path: Path,
    ) {
        // Re-putting an existing key replaces its path and marks it most recently used.
        paths[GlyphPathKey(glyphId, fontSizePx)] = path
    }

    fun clear() {
        paths.clear()
    }
}
