/*
 * Private holder for one mutable integer pixel width, starting at zero.
 */
package org.lorrevex.markdown.compose

private class MarkdownMeasureWidthHolder {
    var widthPx: Int = 0
}
