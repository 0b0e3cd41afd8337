package com.belbenor.syntaxmp.language

/** Lowercases after trimming whitespace; null if blank. */
internal fun String?.trimAndLowercaseOrNull(): String? =
  this?.trim()?.lowercase()?.takeIf { it.isNotBlank() }
