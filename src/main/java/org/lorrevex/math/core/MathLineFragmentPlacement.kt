/*
 * Immutable record pairing a fragment index with its x position and resolved trailing advance.
 */
package org.lorrevex.math.core

data class MathLineFragmentPlacement(
    val fragmentIndex: Int,
    val x: Float,
    val resolvedTrailingAdvancePx: Float
)
