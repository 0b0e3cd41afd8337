package org.lorrevex.math.parser

import org.lorrevex.math.core.MathParseResult
import org.lorrevex.math.core.MathResourceLimits

interface MathFormulaParser {
    /**
     * Callers that pass no limits get MathResourceLimits.Default.
     */
    fun parse(
        source: String,
        resourceLimits: MathResourceLimits = MathResourceLimits.Default,
    ): MathParseResult
}
