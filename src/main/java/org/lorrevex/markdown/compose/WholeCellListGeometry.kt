/*
 * Pairs a list marker region width with the content width, both in pixels.
 */
package org.lorrevex.markdown.compose

internal data class WholeCellListGeometry(
    val markerRegionWidthPx: Int,
    val contentWidthPx: Int,
)
