/*
 * One shaped glyph: its id, source text range, advance, offset defaulting to zero, and optional
 * font, bounds and halt values.
 */
package org.lorrevex.core

data class Glyph(
    val id: UInt,
    val clusterRange: TextRange,
    val advance: Float,
    val x: Float = 0f,
    val y: Float = 0f,
    val renderFontKey: String? = null,
    val bounds: Rect? = null,
    val haltAdvance: Float? = null,
    val haltPlacementX: Float? = null,
)
