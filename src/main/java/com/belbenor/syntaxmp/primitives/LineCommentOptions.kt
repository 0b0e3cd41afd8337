package com.belbenor.syntaxmp.primitives

/** The delimiters that start a comment running to the end of the line. */
data class LineCommentOptions(val delimiters: List<String>) {
    companion object {
        val doubleSlash = LineCommentOptions(listOf("//"))
    }
}

/** Whether identifiers joined by [separator] (e.g. `a.b.c`) form one name. */
data class QualifiedNameOptions(val separator: String?) {
    companion object {
        val none = QualifiedNameOptions(null)
    }
}
