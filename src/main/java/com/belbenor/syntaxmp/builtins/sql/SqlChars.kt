package com.belbenor.syntaxmp.builtins.sql

/**
 * Internal helpers for the SQL hand-rolled scanner.
 */
internal fun Char.isSqlIdentifierStart(): Boolean = this == '_' || isLetter()

/**
 * Null input yields false.
 */
internal fun Char?.isSqlIdentifierStartOrNull(): Boolean = this != null && isSqlIdentifierStart()

/**
 * '$' may continue an identifier but never start one.
 */
internal fun Char.isSqlIdentifierPart(): Boolean = this == '_' || this == '$' || isLetterOrDigit()

/**
 * Unlike identifier parts, '$' is excluded here, so a '$' ends the tag.
 */
internal fun Char.isDollarQuoteTagPart(): Boolean = this == '_' || isLetterOrDigit()

/** `?`, `:name`, `@name`, or `$1` — a parameter reference start. */
internal fun Char.isParameterPrefix(): Boolean = this == '?' || this == ':' || this == '@' || this == '$'
