// Stand-in for the missing TeX box layout: a formula becomes one run of readable text (the com.hrm latex
// renderer's texToText), measured by the host text run provider (Android text layout) as one box.
package org.lorrevex.math.layout

import com.hrm.latex.parser.texToText
import org.lorrevex.math.core.MathAtomClass
import org.lorrevex.math.core.MathBox
import org.lorrevex.math.core.MathFaceId
import org.lorrevex.math.core.MathFontWeight
import org.lorrevex.math.core.MathFormulaLineMetrics
import org.lorrevex.math.core.MathGlueAdjustment
import org.lorrevex.math.core.MathHostTextRunId
import org.lorrevex.math.core.MathHostTextRunPlacement
import org.lorrevex.math.core.MathInlineFragment
import org.lorrevex.math.core.MathLayoutDebugDumpRenderer
import org.lorrevex.math.core.MathLayoutResult
import org.lorrevex.math.core.MathMode
import org.lorrevex.math.core.MathParseResult
import org.lorrevex.math.core.MathResourceLimits
import org.lorrevex.math.core.MathStyle
import org.lorrevex.math.core.MathStyleLevel
import org.lorrevex.math.core.MathTextOrigin
import org.lorrevex.math.core.SourceRange

/** A math face the layout reads glyphs from. */
public interface MathFontFace {
    public val faceId: MathFaceId
}

/** A math face drawn with Compose; the stand-in layout draws host text, so only the id is kept. */
public class MathComposeFontFace(override val faceId: MathFaceId) : MathFontFace

/** Measures runs of host text (text commands, operator names, fallback symbols) for a formula. */
public abstract class MathTextRunProvider {
    internal abstract fun measure(request: MathTextRunRequest): MathTextRunProviderResult
}

/** A measured run of host text drawn as one box, replayed later by [runId]. */
internal data class MathHostTextBox(
    val runId: MathHostTextRunId,
    val width: Float,
    val ascent: Float,
    val descent: Float,
)

/** A run of host text measured glyph by glyph. */
internal data class MeasuredMathRun(val glyphs: List<MeasuredMathGlyph>)

/** A symbol resolved to the character that draws it. */
data class ResolvedMathSymbol(val scalar: Int)

/** Tells whether a host text box can be drawn again from its run id. */
public interface MathHostTextBoxReplayCatalog {
    public fun canReplayHostTextBox(runId: MathHostTextRunId): Boolean
}

/** Parsing once, then laying out the parsed formula. */
public interface MathFormulaProductionPipeline {
    public fun prepare(source: String): MathPreparedFormula
    public fun layout(prepared: MathPreparedFormula, options: MathLayoutOptions): MathLayoutResult
}

/** A parsed formula and the limits it was checked under. */
public data class MathPreparedFormula(
    val parseResult: MathParseResult,
    val resourceLimits: MathResourceLimits,
) {
    val source: String get() = parseResult.source
}

internal class MathLayoutPass(
    private val glyphSource: MathFontFace,
    private val textRunProvider: MathTextRunProvider?,
    private val resourceLimits: MathResourceLimits,
) {
    fun layout(parseResult: MathParseResult, options: MathLayoutOptions): MathLayoutResult {
        val source = parseResult.source
        val range = SourceRange(0, source.length)
        val provider = checkNotNull(textRunProvider) { "the stand-in math layout measures through a text run provider" }
        val request = MathTextRunRequest(
            text = texToText(source),
            sourceRange = range,
            fontSizePx = options.fontSizePx,
            requestedWeight = MathFontWeight.Regular,
            locale = options.textLocale,
            origin = MathTextOrigin.TextCommand,
        )
        val box = when (val measured = provider.measure(request)) {
            is MathTextRunProviderResult.ReadyBox -> with(measured.box) {
                MathBox(width, ascent, descent, hostTextRuns = listOf(MathHostTextRunPlacement(runId, 0f, 0f, ascent)))
            }
            else -> error("the stand-in math layout needs a host text box, got $measured")
        }
        val fragment = MathInlineFragment(0, range, MathAtomClass.Ordinary, box, 0f, 0f, MathGlueAdjustment(0f), null)
        val displayStyle = if (options.mode == MathMode.Display) MathStyleLevel.Display else MathStyleLevel.Text
        return MathLayoutResult(
            source = source,
            mode = options.mode,
            initialStyle = options.initialStyle ?: MathStyle(displayStyle),
            box = box,
            fragments = listOf(fragment),
            breakOpportunities = emptyList(),
            diagnostics = parseResult.diagnostics,
            lineMetrics = MathFormulaLineMetrics(box.ascent, box.descent),
            decisions = emptyList(),
            debugDumpRenderer = HostTextDebugDump,
            fontSizePx = options.fontSizePx,
            resourceLimits = resourceLimits,
        )
    }
}

private object HostTextDebugDump : MathLayoutDebugDumpRenderer {
    override fun render(result: MathLayoutResult): String =
        "${result.mode} ${result.box.width}x${result.box.ascent}+${result.box.descent} ${result.source}"
}
