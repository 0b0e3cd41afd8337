package org.lorrevex.markdown.compose

/**
 * The bar beside a quote's content, in pixels.
 */
internal data class ProseQuoteBar(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
)
