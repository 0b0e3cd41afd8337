package com.belbenor.syntaxmp.primitives

// Identifier-character predicates shared by the lexer primitives. Start = `_` or a
// Unicode letter; continuation adds letter-OR-digit.
fun Char.isIdentifierStart(): Boolean = this == '_' || isLetter()
/**
 * Digits count only after the first character, so "a1" reads as one identifier but "1a" does not
 * start one.
 */
fun Char.isIdentifierPart(): Boolean = this == '_' || isLetterOrDigit()
