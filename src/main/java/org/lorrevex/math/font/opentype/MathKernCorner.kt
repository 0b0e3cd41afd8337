/*
 * Names the four corners that MathGlyphKernInfo.table() uses to pick a table.
 */
package org.lorrevex.math.font.opentype

enum class MathKernCorner {
    TopRight,
    TopLeft,
    BottomRight,
    BottomLeft,
}
