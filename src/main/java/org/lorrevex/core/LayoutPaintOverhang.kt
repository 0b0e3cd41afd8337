/*
 * Holds per-side paint overhang distances, all defaulting to zero.
 */
package org.lorrevex.core

data class LayoutPaintOverhang(
    val left: Float = 0f,
    val top: Float = 0f,
    val right: Float = 0f,
    val bottom: Float = 0f,
)
