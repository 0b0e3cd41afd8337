package org.lorrevex.compose

/** A cache of paragraph draw geometry that can be invalidated and disposed. */
public interface ParagraphDrawCache {
    /** Drops cached draw geometry. */
    public fun invalidateGeometry()

    /** Releases resources held by the cache. */
    public fun dispose()
}
