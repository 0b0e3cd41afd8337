package com.belbenor.syntaxmp.language

/** Lowercases after trimming whitespace; null if blank. */
internal fun String?.trimAndLowercaseOrNull(): String? =
  this?.trim()?.lowercase()?.takeIf { it.isNotBlank() }

/** A language's canonical lowercase name, e.g. "yaml". */
@JvmInline
public value class LanguageId(public val value: String)
