package org.lorrevex.core

/** Per-corner radius in CSS order: top-left, top-right, bottom-right, bottom-left. */
data class RichTextCornerRadii(
    val topLeft: Float,
    val topRight: Float,
    val bottomRight: Float,
    val bottomLeft: Float
) {

    /** Indicates that no corner applies a rounded clip. */
    fun isSquare(): Boolean = topLeft == 0f && topRight == 0f && bottomRight == 0f && bottomLeft == 0f

    /** Indicates that all four corners share the same radius. */
    fun isUniform(): Boolean = topLeft == topRight && topRight == bottomRight && bottomRight == bottomLeft
}
