/*
 * Pairs a span with an integer index and a role depth value.
 */
package com.belbenor.syntaxmp.spans

internal data class IndexedTokenSpan(
    val index: Int,
    val span: SyntaxTokenSpan,
    val roleDepth: Int,
)
