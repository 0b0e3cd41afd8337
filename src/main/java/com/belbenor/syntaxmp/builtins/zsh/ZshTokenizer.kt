/*
 * Tokenizes zsh by passing each request unchanged to ShellTokenizer, so zsh spans follow the shell
 * lexical rules.
 */
package com.belbenor.syntaxmp.builtins.zsh

import com.belbenor.syntaxmp.builtins.shell.ShellTokenizer
import com.belbenor.syntaxmp.spans.SyntaxTokenSpan
import com.belbenor.syntaxmp.tokenizer.LanguageTokenizer
import com.belbenor.syntaxmp.tokenizer.TokenizeRequest

/**
 * Tokenizer for zsh. Delegates to [ShellTokenizer] — one lexical-rule source.
 */
public object ZshTokenizer : LanguageTokenizer {
  /**
   * Changing ShellTokenizer changes zsh output as well.
   */
  override fun tokenize(request: TokenizeRequest): List<SyntaxTokenSpan> =
    ShellTokenizer.tokenize(request)
}
