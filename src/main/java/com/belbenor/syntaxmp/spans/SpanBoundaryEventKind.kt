/*
 * Tells whether a boundary event opens or closes its span.
 */
package com.belbenor.syntaxmp.spans

internal enum class SpanBoundaryEventKind {
    Start,
    End,
}
