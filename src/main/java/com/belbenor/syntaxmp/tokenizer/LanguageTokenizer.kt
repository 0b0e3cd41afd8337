package com.belbenor.syntaxmp.tokenizer

import com.belbenor.syntaxmp.language.LanguageId
import com.belbenor.syntaxmp.spans.SyntaxTokenSpan

/** One piece of code to tokenize, in the language [languageId]. */
public data class TokenizeRequest(
  val code: String,
  val languageId: LanguageId,
)

/** Splits code into role-tagged spans; text outside every span is plain. */
public interface LanguageTokenizer {
  public fun tokenize(request: TokenizeRequest): List<SyntaxTokenSpan>
}
