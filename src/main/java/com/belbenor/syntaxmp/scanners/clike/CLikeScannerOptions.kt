/*
 * Groups the settings a C-like scanner uses for comments, annotations, identifiers, qualified
 * names, string literals, preprocessor and numbers; each has a preset default.
 */
package com.belbenor.syntaxmp.scanners.clike

import com.belbenor.syntaxmp.primitives.CommentOptions
import com.belbenor.syntaxmp.primitives.QualifiedNameOptions
import com.belbenor.syntaxmp.primitives.numbers.ConfigurableNumberScanner
import com.belbenor.syntaxmp.primitives.numbers.NumericLiteralScanner
import com.belbenor.syntaxmp.primitives.strings.StringLiteralOptions

/**
 * Configuration for the C-like scanner.
 */
data class CLikeScannerOptions(
    val comments: CommentOptions = CommentOptions.CLike,
    val annotations: AnnotationOptions = AnnotationOptions.none,
    val identifiers: IdentifierOptions = IdentifierOptions.default,
    val qualifiedNames: QualifiedNameOptions = QualifiedNameOptions.none,
    val literals: StringLiteralOptions = StringLiteralOptions.cLikeDefaults(),
    val preprocessor: PreprocessorOptions = PreprocessorOptions.none,
    val numbers: NumericLiteralScanner = ConfigurableNumberScanner.default
) {
    companion object {
        /**
         * Built from every default: C-like comments, string literals and number scanning, with
         * annotations, qualified names and preprocessor set to `none`. Since this is a data class,
         * `Standard.copy(...)` derives variants that change only the named settings.
         */
        val Standard = CLikeScannerOptions()
    }
}
