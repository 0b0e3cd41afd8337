package com.belbenor.syntaxmp.primitives.numbers

/** Reads a numeric literal. */
fun interface NumericLiteralScanner {
    /** The end (exclusive) of the number starting at [start] in [code], or null if none starts there. */
    fun scan(code: String, start: Int): Int?
}

/** Decimal, hex (`0x`) and binary (`0b`) literals, with fractions, exponents and `_` separators. */
class ConfigurableNumberScanner(private val allowUnderscores: Boolean) : NumericLiteralScanner {
    override fun scan(code: String, start: Int): Int? {
        if (start >= code.length || !code[start].isDigit()) return null
        var i = start
        fun digits(accept: (Char) -> Boolean) {
            while (i < code.length && (accept(code[i]) || (allowUnderscores && code[i] == '_'))) i++
        }
        if (code[i] == '0' && i + 1 < code.length && code[i + 1] in "xXbB") {
            i += 2
            digits { it.isDigit() || it.lowercaseChar() in 'a'..'f' }
            return i
        }
        digits { it.isDigit() }
        if (i + 1 < code.length && code[i] == '.' && code[i + 1].isDigit()) {
            i++
            digits { it.isDigit() }
        }
        if (i < code.length && code[i] in "eE") {
            var j = i + 1
            if (j < code.length && code[j] in "+-") j++
            if (j < code.length && code[j].isDigit()) {
                i = j
                digits { it.isDigit() }
            }
        }
        while (i < code.length && code[i] in "fFlLuU") i++
        return i
    }

    companion object {
        val default: NumericLiteralScanner = ConfigurableNumberScanner(allowUnderscores = true)
    }
}
