/*
 * Holds the content's start offset and its width after insets.
 */
package org.lorrevex.markdown.compose

internal data class ProseInsetGeometry(val contentLeft: Float, val contentWidth: Float)
