/*
 * Records an indexed span's start or end at a character offset.
 */
package com.belbenor.syntaxmp.spans

internal data class SpanBoundaryEvent(
    val offset: Int,
    val span: IndexedTokenSpan,
    val kind: SpanBoundaryEventKind,
)
