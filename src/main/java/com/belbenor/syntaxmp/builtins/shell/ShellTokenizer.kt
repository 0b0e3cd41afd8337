package com.belbenor.syntaxmp.builtins.shell

import com.belbenor.syntaxmp.primitives.numbers.ConfigurableNumberScanner
import com.belbenor.syntaxmp.role.SyntaxRole
import com.belbenor.syntaxmp.spans.SyntaxTokenSpan
import com.belbenor.syntaxmp.tokenizer.LanguageTokenizer
import com.belbenor.syntaxmp.tokenizer.TokenizeRequest

/** Tokenizer for POSIX shells: `#` comments, quoted strings, `$` variables, keywords, numbers. */
public object ShellTokenizer : LanguageTokenizer {
  private val keywords = setOf(
    "if", "then", "else", "elif", "fi", "for", "in", "do", "done", "while", "until", "case", "esac",
    "function", "return", "export", "local", "select", "break", "continue",
  )

  override fun tokenize(request: TokenizeRequest): List<SyntaxTokenSpan> {
    val code = request.code
    val spans = mutableListOf<SyntaxTokenSpan>()
    fun add(start: Int, end: Int, role: SyntaxRole) {
      spans += SyntaxTokenSpan(start, end, role, request.languageId)
    }
    var i = 0
    while (i < code.length) {
      val c = code[i]
      val wordStart = i == 0 || code[i - 1].isWhitespace() || code[i - 1] in ";|&("
      when {
        c == '#' && wordStart -> {
          val end = code.indexOf('\n', i).let { if (it < 0) code.length else it }
          add(i, end, SyntaxRole.Comment)
          i = end
        }
        c == '\'' || c == '"' -> {
          var j = i + 1
          while (j < code.length && code[j] != c) j += if (c == '"' && code[j] == '\\') 2 else 1
          val end = minOf(j + 1, code.length)
          add(i, end, SyntaxRole.String)
          i = end
        }
        c == '$' && i + 1 < code.length -> {
          var j = i + 1
          if (code[j] == '{') {
            j = code.indexOf('}', j).let { if (it < 0) code.length else it + 1 }
          } else {
            while (j < code.length && (code[j].isLetterOrDigit() || code[j] == '_')) j++
            if (j == i + 1 && code[j] in "@*#?$!-") j++
          }
          add(i, j, SyntaxRole.Variable)
          i = j
        }
        c.isDigit() && wordStart -> {
          val end = ConfigurableNumberScanner.default.scan(code, i) ?: (i + 1)
          add(i, end, SyntaxRole.Number)
          i = end
        }
        c.isLetter() || c == '_' -> {
          var j = i
          while (j < code.length && (code[j].isLetterOrDigit() || code[j] == '_' || code[j] == '-')) j++
          if (wordStart && code.substring(i, j) in keywords) add(i, j, SyntaxRole.Keyword)
          i = j
        }
        else -> i++
      }
    }
    return spans
  }
}
