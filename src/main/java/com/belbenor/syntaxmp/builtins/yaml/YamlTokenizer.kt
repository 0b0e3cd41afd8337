/*
 * Tokenizes YAML by scanning each request with a new YamlScanner.
 */
package com.belbenor.syntaxmp.builtins.yaml

import com.belbenor.syntaxmp.spans.SyntaxTokenSpan
import com.belbenor.syntaxmp.tokenizer.LanguageTokenizer
import com.belbenor.syntaxmp.tokenizer.TokenizeRequest

/** Tokenizer for YAML. Uses [YamlScanner]. */
public object YamlTokenizer : LanguageTokenizer {
  /**
   * The scanner gets the request's code, language id and shared yamlConstants.
   */
  override fun tokenize(request: TokenizeRequest): List<SyntaxTokenSpan> =
    YamlScanner(request.code, request.languageId, yamlConstants).scan()
}
