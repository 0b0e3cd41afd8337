package org.lorrevex.layout

/** Direction assigned to a quote character. */
private enum class ResolvedQuoteDirection {
    Initial,
    Final,
    Unresolved,
    WordApostrophe,
    None,
}
