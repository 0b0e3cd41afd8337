/*
 * Splits a list item's measure into marker region and content width.
 */
package org.lorrevex.markdown.compose

internal data class ProseListGeometry(val markerRegionWidth: Float, val contentWidth: Float)
