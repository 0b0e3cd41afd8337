package com.belbenor.syntaxmp.scanners.clike

/** Whether `@name` annotations are read. */
data class AnnotationOptions(val prefix: Char?) {
    companion object {
        val none = AnnotationOptions(null)
    }
}

/** Characters that may appear in identifiers besides letters, digits and `_`. */
data class IdentifierOptions(val extraChars: Set<Char>) {
    companion object {
        val default = IdentifierOptions(emptySet())
    }
}

/** Whether `#` lines are preprocessor directives. */
data class PreprocessorOptions(val enabled: Boolean) {
    companion object {
        val none = PreprocessorOptions(false)
    }
}
