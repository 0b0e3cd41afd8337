/*
 * Holds an optional kern table for each of four corners; table() returns the one for a given
 * corner, or null if it is absent.
 */
package org.lorrevex.math.font.opentype

data class MathGlyphKernInfo(
    val topRight: MathKernTable?,
    val topLeft: MathKernTable?,
    val bottomRight: MathKernTable?,
    val bottomLeft: MathKernTable?,
) {
    /**
     * The when is exhaustive, so a new MathKernCorner constant stops compilation until handled
     * here.
     */
    fun table(corner: MathKernCorner): MathKernTable? =
        when (corner) {
            MathKernCorner.TopRight -> topRight
            MathKernCorner.TopLeft -> topLeft
            MathKernCorner.BottomRight -> bottomRight
            MathKernCorner.BottomLeft -> bottomLeft
        }
}
