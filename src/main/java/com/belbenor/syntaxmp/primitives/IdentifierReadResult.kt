package com.belbenor.syntaxmp.primitives

/** Result of reading an identifier-like word starting at an index. */
internal data class IdentifierReadResult(val word: String, val end: Int)
