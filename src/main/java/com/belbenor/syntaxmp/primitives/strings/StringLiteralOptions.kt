package com.belbenor.syntaxmp.primitives.strings

/** The quote characters that open string literals and the escape character inside them. */
data class StringLiteralOptions(
    val quotes: Set<Char>,
    val escape: Char? = '\\',
) {
    companion object {
        fun cLikeDefaults(): StringLiteralOptions = StringLiteralOptions(setOf('"', '\''))
    }
}
