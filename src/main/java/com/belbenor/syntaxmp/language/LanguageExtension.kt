package com.belbenor.syntaxmp.language

import com.belbenor.syntaxmp.tokenizer.LanguageTokenizer

/**
 * Binds one [LanguageId] and its [aliases] to a [LanguageTokenizer].
 */
public data class LanguageExtension(
  val languageId: LanguageId,
  val aliases: Set<String> = emptySet(),
  val tokenizer: LanguageTokenizer,
)
