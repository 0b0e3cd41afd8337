/*
 * Splits YAML text into colored spans one line at a time, with no state carried from one line to
 * the next. scan walks the lines and hands each range to scanLine, which first takes an optional
 * mapping key and then reads comments, quoted strings and plain scalars from the rest of the line.
 * Spans go into one shared list in text order, and add drops any that would be empty.
 */
package com.belbenor.syntaxmp.builtins.yaml

import com.belbenor.syntaxmp.language.LanguageId
import com.belbenor.syntaxmp.primitives.numbers.ConfigurableNumberScanner
import com.belbenor.syntaxmp.role.SyntaxRole
import com.belbenor.syntaxmp.spans.SyntaxTokenSpan

/** YAML scalars read as constants: booleans and null in their common spellings. */
internal val yamlConstants: Set<String> = setOf(
  "true", "false", "True", "False", "TRUE", "FALSE", "yes", "no", "on", "off", "null", "Null", "NULL", "~",
)

/** Scans YAML line by line: comments, mapping keys, quoted strings, numbers and [constants]. */
internal class YamlScanner(
  private val code: String,
  private val languageId: LanguageId,
  private val constants: Set<String>,
) {
  private val spans = mutableListOf<SyntaxTokenSpan>()

  fun scan(): List<SyntaxTokenSpan> {
    var lineStart = 0
    // Using <= gives text ending in a newline one more, empty, line. For "a\n" (length 2) the
    // lines are 0..1 and then 2..2, and an empty range adds nothing.
    while (lineStart <= code.length) {
      val lineEnd = code.indexOf('\n', lineStart).let { if (it < 0) code.length else it }
      scanLine(lineStart, lineEnd)
      lineStart = lineEnd + 1
    }
    return spans
  }

  private fun add(start: Int, end: Int, role: SyntaxRole) {
    if (end > start) spans += SyntaxTokenSpan(start, end, role, languageId)
  }

  private fun scanLine(start: Int, end: Int) {
    var i = start
    // Leading spaces and list dashes are skipped, so in "- name: x" the key starts at 'n'.
    while (i < end && (code[i] == ' ' || code[i] == '-')) i++
    // A key runs to the first ": " (or a colon ending the line) outside quotes.
    val colon = (i until end).firstOrNull { j ->
      code[j] == ':' && (j + 1 == end || code[j + 1] == ' ') && code[i] != '"' && code[i] != '\'' && code[i] != '#'
    }
    // The quote and '#' test looks only at the key's first character, so a quoted key or a comment
    // line gets no Key span and is read by the loop below instead.
    if (colon != null) {
      add(i, colon, SyntaxRole.Key)
      i = colon + 1
    }
    while (i < end) {
      val c = code[i]
      when {
        // The '#' counts only at the line start or after a space, so "a#b" stays part of a plain
        // scalar.
        c == '#' && (i == start || code[i - 1] == ' ') -> {
          add(i, end, SyntaxRole.Comment)
          return
        }
        c == '"' || c == '\'' -> {
          var j = i + 1
          // A backslash in a double-quoted string skips two characters; an unclosed string is cut
          // off at the line end by minOf.
          while (j < end && code[j] != c) j += if (c == '"' && code[j] == '\\') 2 else 1
          val close = minOf(j + 1, end)
          add(i, close, SyntaxRole.String)
          i = close
        }
        c == ' ' -> i++
        else -> {
          var j = i
          // A plain scalar can contain spaces and runs up to " #" or the line end. trimEnd drops
          // trailing spaces, so "on  # x" gives the word "on".
          while (j < end && !(code[j] == ' ' && j + 1 < end && code[j + 1] == '#')) j++
          val word = code.substring(i, j).trimEnd()
          when {
            word in constants -> add(i, i + word.length, SyntaxRole.Constant)
            // The whole word must be one number: "42" scans to 2, which equals its length, but
            // "42px" also scans to 2 against a length of 4, so it gets no span.
            ConfigurableNumberScanner.default.scan(word, 0) == word.length -> add(i, i + word.length, SyntaxRole.Number)
          }
          i = j
        }
      }
    }
  }
}
