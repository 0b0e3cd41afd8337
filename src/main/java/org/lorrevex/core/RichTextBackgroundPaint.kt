/*
 * Holds a rich text background's padding, corner radii, metric policy and draw style; construction
 * throws on any NaN, infinite or negative length, and the continuation corner radius defaults to
 * cornerRadius.
 */
package org.lorrevex.core

/** Padding, corner radii, metric policy and draw style of a rich text background. */
data class RichTextBackgroundPaint(
    val horizontalPadding: Float = 0f,
    val verticalPadding: Float = 0f,
    val cornerRadius: Float = 0f,
    val continuationCornerRadius: Float = cornerRadius,
    val metricPolicy: RichTextBackgroundMetricPolicy = RichTextBackgroundMetricPolicy.MarkedFaces,
    val drawStyle: RichTextBackgroundDrawStyle = RichTextBackgroundDrawStyle.Fill
) {
    /**
     * Each failing require throws IllegalArgumentException, for example verticalPadding = -1f.
     */
    init {
        require(horizontalPadding.isFinite() && horizontalPadding >= 0f)
        require(verticalPadding.isFinite() && verticalPadding >= 0f)
        require(cornerRadius.isFinite() && cornerRadius >= 0f)
        require(continuationCornerRadius.isFinite() && continuationCornerRadius >= 0f)
    }
}
