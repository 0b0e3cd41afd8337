/*
 * Holds the top offsets of body and marker and the shared first-line height.
 */
package org.lorrevex.markdown.compose

internal data class ProseFirstLine(
    val bodyTop: Float,
    val markerTop: Float,
    val height: Float,
)
