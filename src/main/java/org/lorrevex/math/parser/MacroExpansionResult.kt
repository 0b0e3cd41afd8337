/*
 * Bundles expanded macro tokens with the diagnostics gathered during expansion.
 */
package org.lorrevex.math.parser

import org.lorrevex.math.core.MathDiagnostic

data class MacroExpansionResult(
    val tokens: List<MathToken>,
    val diagnostics: List<MathDiagnostic>,
)
