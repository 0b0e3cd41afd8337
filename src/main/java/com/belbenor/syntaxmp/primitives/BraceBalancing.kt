package com.belbenor.syntaxmp.primitives

/**
 * Given that [openIndex] is the index of an opening delimiter in [code], returns the
 * index of the matching close delimiter, or [code].length if unbalanced.
 *
 * Scans forward, balancing [openBrace] / [closeBrace] pairs (initially depth 1). The
 * return index is the 0-based position of the matching close in [code].
 *
 * Backslash escapes, quoted literals (`"`, `'` and backticks), `//` line comments and
 * block comments are skipped, so braces inside them are not counted.
 */
fun findBraceBalancedEnd(
    code: String,
    openIndex: Int,
    openBrace: Char = '{',
    closeBrace: Char = '}',
): Int {
    val length = code.length
    // Depth starts at 1 for the opener, and scanning begins just after it. For example, "{a{b}c}"
    // with openIndex 0 returns 6.
    var depth = 1
    var i = openIndex + 1

    while (i < length) {
        when {
            // Skips the escaped character as well. The clamp keeps i within length when a
            // backslash is the last character.
            code[i] == '\\' -> i = (i + 2).coerceAtMost(length)

            code[i] == '"' || code[i] == '\'' || code[i] == '`' -> {
                i = skipQuoted(code, i, code[i])
            }

            code.startsWithAt(i, "//") -> {
                // Stops on the newline itself, which the else branch then steps past.
                i = code.indexOf('\n', i).let { if (it == -1) length else it }
            }

            code.startsWithAt(i, "/*") -> {
                // An unterminated block comment consumes the rest of the input, so the result is
                // length.
                i = code.indexOf("*/", i + 2).let { if (it == -1) length else it + 2 }
            }

            code[i] == openBrace -> {
                depth++; i++
            }

            code[i] == closeBrace -> {
                depth--
                if (depth == 0) return i
                i++
            }

            else -> i++
        }
    }

    return length
}

/**
 * Skip a quoted string starting at [start], handling backslash escapes, stopping after a
 * closing [quote]. Returns [code].length if unterminated.
 */
private fun skipQuoted(code: String, start: Int, quote: Char): Int {
    val length = code.length
    var i = start + 1
    while (i < length) {
        when (code[i]) {
            '\\' -> i += 2
            quote -> return i + 1
            else -> i++
        }
    }
    return length
}

private fun String.startsWithAt(index: Int, token: String): Boolean =
    index + token.length <= length && regionMatches(index, token, 0, token.length)
