package org.lorrevex.layout

/**
 * A matched opening/closing quote pair.
 */
data class QuotePair(
    val openIndex: Int,
    val closeIndex: Int,
    val quoteType: QuoteType,
)
