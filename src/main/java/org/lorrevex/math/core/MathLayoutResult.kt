/*
 * Holds everything one layout run produced for a formula: the box, fragments, break points,
 * diagnostics, line metrics and decisions, together with the settings that shaped them. All values
 * are fixed at construction. The only derived value is the debug dump.
 */
package org.lorrevex.math.core

data class MathLayoutResult(
    val source: String,
    val mode: MathMode,
    val initialStyle: MathStyle,
    val box: MathBox,
    val fragments: List<MathInlineFragment>,
    val breakOpportunities: List<MathBreakOpportunity>,
    val diagnostics: List<MathDiagnostic>,
    val lineMetrics: MathFormulaLineMetrics,
    val decisions: List<MathLayoutDecision>,
    val debugDumpRenderer: MathLayoutDebugDumpRenderer,
    val taggedDisplayReplay: MathTaggedDisplayReplay? = null,
    val fontSizePx: Float,
    val resourceLimits: MathResourceLimits
) {
    /**
     * Built on first read by passing this whole result to debugDumpRenderer, then cached. Building
     * a result never pays for the dump.
     */
    val debugDump by lazy {
        debugDumpRenderer.render(this)
    }

}
