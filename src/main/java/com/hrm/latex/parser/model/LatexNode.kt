package com.hrm.latex.parser.model

/** Characters [start, end) of the TeX source a node came from. */
data class SourceRange(val start: Int, val end: Int)

/** A node of a parsed formula. */
sealed class LatexNode {
    open val sourceRange: SourceRange? get() = null

    /** The whole formula. */
    data class Document(val children: List<LatexNode>) : LatexNode()

    /** A run of formula text, already turned into readable characters. */
    data class Text(val text: String, override val sourceRange: SourceRange? = null) : LatexNode()

    /** `\href{url}{text}`. */
    data class Hyperlink(
        val url: String,
        val children: List<LatexNode>,
        override val sourceRange: SourceRange? = null,
    ) : LatexNode()
}
