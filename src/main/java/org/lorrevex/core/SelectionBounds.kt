/*
 * Holds mutable left and right float edges, visible only within this file.
 */
package org.lorrevex.core

private data class SelectionBounds(
    var left: Float,
    var right: Float,
)
