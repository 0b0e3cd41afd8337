package org.lorrevex.math.layout

import org.lorrevex.math.core.DiagnosticCode
import org.lorrevex.math.core.MathLayoutResult
import org.lorrevex.math.core.MathList
import org.lorrevex.math.core.MathParseResult
import org.lorrevex.math.core.MathResourceLimits
import org.lorrevex.math.core.SourceRange
import org.lorrevex.math.core.inspectMathAstResources
import org.lorrevex.math.core.mathResourceLimitDiagnostic
import org.lorrevex.math.parser.MathFormulaParser
import org.lorrevex.math.parser.MathParser

/**
 * Math formula layout engine.
 *
 * The engine consumes an explicit [MathFontFace] and optional text-run services.
 */
public class MathLayoutEngine public constructor(
    internal val glyphSource: MathFontFace,
    private val parser: MathFormulaParser = MathParser(),
    internal val textRunProvider: MathTextRunProvider? = null,
    public val resourceLimits: MathResourceLimits = MathResourceLimits.Default,
) : MathFormulaProductionPipeline {
    /**
     * Parses, applies source/AST resource preflight, and retains the result for reuse.
     *
     * This phase does not use the font face or the text-run provider; those are only used by the
     * later [layout] call. In particular, source over [MathResourceLimits.maximumSourceLength]
     * returns an invalid handle before the parser ever receives the oversized string.
     */
    override fun prepare(source: String): MathPreparedFormula {
        // A length equal to the maximum still parses; only longer source is rejected, with a range
        // covering the whole string.
        if (source.length > resourceLimits.maximumSourceLength) {
            return MathPreparedFormula(
                parseResult = MathParseResult(
                    source = source,
                    root = MathList(emptyList(), SourceRange.empty),
                    diagnostics = listOf(
                        mathResourceLimitDiagnostic(
                            code = DiagnosticCode.SourceLengthLimitExceeded,
                            limitName = "sourceLength",
                            actual = source.length,
                            maximum = resourceLimits.maximumSourceLength,
                            range = SourceRange(0, source.length),
                        ),
                    ),
                ),
                resourceLimits = resourceLimits,
            )
        }
        val parseResult = parser.parse(source, resourceLimits)
        val resourceDiagnostic = inspectMathAstResources(
            root = parseResult.root,
            limits = resourceLimits,
        )
        return MathPreparedFormula(
            parseResult = if (resourceDiagnostic == null) {
                parseResult
            } else {
                // A failed AST check empties the tree, so layout never walks an over-limit AST;
                // distinct() drops a diagnostic the parser already reported.
                parseResult.copy(
                    root = MathList(emptyList(), SourceRange.empty),
                    diagnostics = (parseResult.diagnostics + resourceDiagnostic).distinct(),
                )
            },
            resourceLimits = resourceLimits,
        )
    }

    /**
     * Nothing is kept for reuse here; callers laying out the same source repeatedly should call
     * prepare once.
     */
    public fun layout(
        source: String,
        options: MathLayoutOptions = MathLayoutOptions(),
    ): MathLayoutResult = layout(prepare(source), options)

    /**
     * Lays out a prepared formula, re-preparing it from its source when it was prepared under
     * resource limits different from this engine's [resourceLimits].
     */
    override fun layout(
        prepared: MathPreparedFormula,
        options: MathLayoutOptions,
    ): MathLayoutResult {
        // A handle checked under other limits cannot be trusted against these, so it is parsed
        // again; equal limits reuse it without reparsing.
        val formula = if (prepared.resourceLimits != resourceLimits) prepare(prepared.source) else prepared
        // Each call builds its own pass, so no layout state carries between calls.
        val pass = MathLayoutPass(glyphSource, textRunProvider, resourceLimits)
        return pass.layout(formula.parseResult, options)
    }
}
