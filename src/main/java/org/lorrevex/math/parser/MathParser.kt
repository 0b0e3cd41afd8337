// Stand-in for the missing TeX parser: it checks group balance only; the stand-in layout pass reads the source itself.
package org.lorrevex.math.parser

import org.lorrevex.math.core.DiagnosticCode
import org.lorrevex.math.core.MathDiagnostic
import org.lorrevex.math.core.MathList
import org.lorrevex.math.core.MathParseResult
import org.lorrevex.math.core.MathResourceLimits
import org.lorrevex.math.core.SourceRange

/**
 * Checks only brace balance. It returns an empty math list spanning the whole source and at most
 * one UnbalancedGroup diagnostic, whose range runs from the first problem to the end.
 */
class MathParser : MathFormulaParser {
    override fun parse(source: String, resourceLimits: MathResourceLimits): MathParseResult {
        var depth = 0
        var escaped = false
        var unbalancedAt: Int? = null
        source.forEachIndexed { index, char ->
            when {
                // A character right after a backslash is skipped, so \{ and \} leave the depth
                // unchanged, and \\ consumes both backslashes.
                escaped -> escaped = false
                char == '\\' -> escaped = true
                char == '{' -> depth++
                char == '}' -> if (--depth < 0 && unbalancedAt == null) unbalancedAt = index
            }
        }
        // Leftover opens count only when no early close was seen, and they are placed at
        // source.length, which gives an empty range: "{a" yields 2..2, while "}{" yields 0..2.
        if (depth > 0 && unbalancedAt == null) unbalancedAt = source.length
        val diagnostics = unbalancedAt?.let {
            listOf(MathDiagnostic(DiagnosticCode.UnbalancedGroup, "unbalanced group", SourceRange(it, source.length)))
        }.orEmpty()
        return MathParseResult(source, MathList(emptyList(), SourceRange(0, source.length)), diagnostics)
    }
}
